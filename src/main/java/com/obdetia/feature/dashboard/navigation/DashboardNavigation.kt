package com.obdetia.feature.dashboard.navigation

import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.obdetia.feature.dashboard.AddTransactionScreen
import com.obdetia.feature.dashboard.AddTransactionViewModel
import com.obdetia.feature.dashboard.CategoryPickerScreen
import com.obdetia.feature.dashboard.DashboardScreen

/**
 * Registers the dashboard; onNavigateToTransactions leads to the transactions, onCategoryClick to
 * the categories.
 */
fun NavGraphBuilder.dashboardScreen(onNavigateToTransactions: () -> Unit, onCategoryClick: () -> Unit) {
    composable<DashboardRoute> {
        DashboardScreen(onNavigateToTransactions = onNavigateToTransactions, onSetUpBudgetsClick = onCategoryClick)
    }
}

/**
 * Registers the add-transaction screen and its category picker. The picker hands the chosen
 * subcategory to the add screen's view model, which lives on the add screen's back stack entry.
 */
fun NavGraphBuilder.addTransactionScreen(
    navController: NavHostController,
    onBack: () -> Unit,
    onPickCategory: () -> Unit,
) {
    composable<AddTransactionRoute> {
        AddTransactionScreen(onBack = onBack, onPickCategory = onPickCategory)
    }
    composable<CategoryPickerRoute> { entry ->
        val addEntry = remember(entry) { navController.getBackStackEntry<AddTransactionRoute>() }
        val addViewModel: AddTransactionViewModel = viewModel(addEntry)
        CategoryPickerScreen(
            onBack = { navController.popBackStack() },
            onPick = { subcategoryId ->
                addViewModel.selectSubcategory(subcategoryId)
                navController.popBackStack()
            },
        )
    }
}
