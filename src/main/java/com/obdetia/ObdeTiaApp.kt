/*
 * Builds the app's root screen: a Scaffold whose floating action button slot shows a split-button
 * quick-actions menu only while the dashboard is the current destination, plus a NavHost holding
 * every feature screen. The nav controller is the shared state here. Menu items, dashboard
 * callbacks and each screen's back callback push or pop routes on it, and the current back stack
 * entry read from it decides whether the menu is shown. A saved boolean, checked, links the
 * trailing toggle, the menu's expanded state and the chevron rotation. Forward navigations fade
 * and slide toward the start edge over 300 ms, and pops slide toward the end edge.
 */
package com.obdetia

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Category
import androidx.compose.material.icons.outlined.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.FloatingActionButtonMenu
import androidx.compose.material3.FloatingActionButtonMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SplitButton
import androidx.compose.material3.SplitButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.navigation.NavDestination.Companion.hasRoute
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.obdetia.feature.accounts.navigation.AccountsRoute
import com.obdetia.feature.accounts.navigation.accountsScreen
import com.obdetia.feature.dashboard.navigation.AddTransactionRoute
import com.obdetia.feature.dashboard.navigation.CategoryPickerRoute
import com.obdetia.feature.dashboard.navigation.DashboardRoute
import com.obdetia.feature.dashboard.navigation.addTransactionScreen
import com.obdetia.feature.dashboard.navigation.dashboardScreen
import com.obdetia.feature.recurring.navigation.RecurringTransactionsRoute
import com.obdetia.feature.recurring.navigation.recurringTransactionsScreen
import com.obdetia.feature.settings.navigation.CategoriesRoute
import com.obdetia.feature.settings.navigation.categoriesScreen
import com.obdetia.feature.transactions.navigation.TransactionsRoute
import com.obdetia.feature.transactions.navigation.transactionsScreen

/**
 * The opt-in is needed because SplitButton and FloatingActionButtonMenu come from the Material 3
 * expressive API.
 */
@Suppress("DEPRECATION")
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ObdeTiaApp() {
  // One remembered controller serves the whole function, so every navigate and popBackStack below
  // acts on the same back stack.
  val navController = rememberNavController()
  // Reading the back stack as Compose state makes each navigation recompose this function, which
  // re-runs the dashboard check that shows or hides the menu.
  val backStackEntry by navController.currentBackStackEntryAsState()
  // With no back stack entry this is null, so the hasRoute check below evaluates null == true,
  // which is false, and no button is drawn.
  val currentDestination = backStackEntry?.destination
  // True while the quick-actions menu is open; rememberSaveable keeps the value across
  // configuration changes such as rotation.
  var checked by rememberSaveable { mutableStateOf(false) }

  Scaffold(
    floatingActionButton = {
      // The quick-actions menu is only offered on the dashboard
      if (currentDestination?.hasRoute<DashboardRoute>() == true) {
        // The expanded state follows checked, so only the trailing toggle opens the menu. The
        // leading button skips the menu, closes it and goes straight to adding a transaction.
        FloatingActionButtonMenu(
          expanded = checked,
          button = {
            val size = SplitButtonDefaults.MediumContainerHeight
            SplitButton(
              leadingButton = {
                SplitButtonDefaults.LeadingButton(
                  onClick = {
                    checked = false
                    navController.navigate(AddTransactionRoute)
                  },
                  modifier = Modifier
                    .heightIn(min = size),
                  shapes = SplitButtonDefaults.leadingButtonShapesFor(size),
                  contentPadding = SplitButtonDefaults.leadingButtonContentPaddingFor(size),
                ) {
                  Icon(
                    Icons.Outlined.Add,
                    contentDescription = "Add transaction",
                    modifier = Modifier.size(SplitButtonDefaults.leadingButtonIconSizeFor(size)),
                  )
                }
              },
              trailingButton = {
                SplitButtonDefaults.TrailingButton(
                  checked = checked,
                  onCheckedChange = { checked = it },
                  modifier = Modifier
                    .heightIn(min = size),
                  shapes = SplitButtonDefaults.trailingButtonShapesFor(size),
                  contentPadding = SplitButtonDefaults.trailingButtonContentPaddingFor(size),
                ) {
                  // The chevron animates between 0 and 180 degrees, so the down arrow points up
                  // while the menu is open.
                  val rotation = animateFloatAsState(
                    targetValue = if (checked) 180f else 0f,
                    label = "fabMenuChevronRotation",
                  )
                  // The description changes with checked, so screen readers announce what tapping
                  // will do next rather than the current state.
                  Icon(
                    Icons.Outlined.KeyboardArrowDown,
                    contentDescription = if (checked) "Close quick actions" else "Open quick actions",
                    modifier = Modifier
                      .size(SplitButtonDefaults.trailingButtonIconSizeFor(size))
                      .rotate(rotation.value),
                  )
                }
              },
            )
          },
        ) {
          // Each item sets checked to false before navigating, so the menu is collapsed when the
          // dashboard is shown again. The icons have no content description because the Text label
          // already names the action.
          FloatingActionButtonMenuItem(
            onClick = {
              checked = false
              navController.navigate(RecurringTransactionsRoute)
            },
            icon = { Icon(Icons.Outlined.Repeat, contentDescription = null) },
            text = { Text("Recurring transactions") },
          )
          FloatingActionButtonMenuItem(
            onClick = {
              checked = false
              navController.navigate(CategoriesRoute)
            },
            icon = { Icon(Icons.Outlined.Category, contentDescription = null) },
            text = { Text("Categories") },
          )
          FloatingActionButtonMenuItem(
            onClick = {
              checked = false
              navController.navigate(TransactionsRoute)
            },
            icon = { Icon(Icons.AutoMirrored.Outlined.ReceiptLong, contentDescription = null) },
            text = { Text("Transactions") },
          )
          FloatingActionButtonMenuItem(
            onClick = {
              checked = false
              navController.navigate(AccountsRoute)
            },
            icon = { Icon(Icons.Outlined.AccountBalance, contentDescription = null) },
            text = { Text("Accounts") },
          )
        }
      }
    },
  ) { innerPadding ->
    NavHost(
      navController = navController,
      startDestination = DashboardRoute,
      modifier = Modifier.padding(innerPadding),
      enterTransition = {
        fadeIn(tween(300)) + slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(300))
      },
      exitTransition = {
        fadeOut(tween(300)) + slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.Start, tween(300))
      },
      popEnterTransition = {
        fadeIn(tween(300)) + slideIntoContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(300))
      },
      popExitTransition = {
        fadeOut(tween(300)) + slideOutOfContainer(AnimatedContentTransitionScope.SlideDirection.End, tween(300))
      },
    ) {
      // These callbacks only push routes and leave checked unchanged; that is harmless here
      // because the menu can only be open from a user toggle on this screen.
      dashboardScreen(
        onNavigateToTransactions = {
          navController.navigate(TransactionsRoute)
        },
        onCategoryClick = {
          navController.navigate(CategoriesRoute)
        },
      )
      // Unlike the other screens, this one receives the controller itself as well as callbacks.
      // Picking a category pushes CategoryPickerRoute on top of it, and back pops one entry.
      addTransactionScreen(
        navController = navController,
        onBack = { navController.popBackStack() },
        onPickCategory = { navController.navigate(CategoryPickerRoute) },
      )
      // These four screens share one back behaviour: popBackStack removes the top entry and
      // returns to whatever pushed it, usually the dashboard through the menu or its callbacks.
      transactionsScreen(onBack = { navController.popBackStack() })
      recurringTransactionsScreen(onBack = { navController.popBackStack() })
      categoriesScreen(onBack = { navController.popBackStack() })
      accountsScreen(onBack = { navController.popBackStack() })
    }
  }
}
