/*
 * Shows the categories from the view model's categories flow as a LazyColumn: each category header
 * is followed by its subcategory rows, with their monthly budgets formatted as currency. Five
 * remembered values each hold the target of one pending action: adding a category, adding a
 * subcategory, editing a budget, deleting a subcategory or deleting a category. Whenever one is
 * true or non-null, its dialog is drawn after the Scaffold. Confirming a dialog calls the matching
 * view model method. The two add dialogs wait for the view model's callback before closing, while
 * the edit and delete dialogs close at once. CategoryHeader raises the add-subcategory and delete
 * actions through an overflow menu, and BudgetField is the amount input shared by both subcategory
 * dialogs.
 */
package com.obdetia.feature.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdetia.core.designsystem.getImageVector
import com.obdetia.core.model.Category
import com.obdetia.core.model.Subcategory
import com.obdetia.core.model.isSystem
import java.text.NumberFormat

/**
 * The active categories with their subcategories and monthly budgets. Adds, re-budgets and
 * soft-deletes them through [CategoriesViewModel]; a refused add keeps its dialog open and says why.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CategoriesViewModel = viewModel(),
) {
    // Collected with the lifecycle, so updates pause while the screen is below STARTED; each new
    // list recomposes the LazyColumn below.
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    // Remembered so one formatter, built for the default locale on first composition, serves every
    // row instead of being rebuilt on each recomposition.
    val currencyFormat = remember { NumberFormat.getCurrencyInstance() }

    // Each of these five values drives one dialog further down: true or non-null shows it, and
    // setting it back to false or null is the only way that dialog closes.
    var addingCategory by remember { mutableStateOf(false) }
    // Holds the category a new subcategory goes under, so its dialog can show the category's name
    // and pass its id.
    var addingSubcategoryTo by remember { mutableStateOf<Category?>(null) }
    var editingSubcategory by remember { mutableStateOf<Subcategory?>(null) }
    var deletingSubcategory by remember { mutableStateOf<Subcategory?>(null) }
    var deletingCategory by remember { mutableStateOf<Category?>(null) }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Categories") },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIconLambda) },
                actions = {
                    IconButton(onClick = { addingCategory = true }, content = ComposableSingletons.addCategoryIconLambda)
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding)) {
            // Header rows and subcategory rows share one LazyColumn, so all category ids and
            // subcategory ids used as keys must be distinct; a repeated key makes LazyColumn
            // throw.
            categories.forEach { category ->
                item(key = category.id) {
                    CategoryHeader(
                        category = category,
                        onAddSubcategory = { addingSubcategoryTo = category },
                        onDelete = { deletingCategory = category },
                    )
                }
                // Subcategories follow their header in the order the category holds them; the 40dp
                // start padding indents them beneath it.
                items(category.subcategories, key = { it.id }) { subcategory ->
                    ListItem(
                        modifier = Modifier
                            .clickable { editingSubcategory = subcategory }
                            .padding(start = 40.dp),
                        supportingContent = { Text(currencyFormat.format(subcategory.monthlyBudget)) },
                        trailingContent = {
                            IconButton(onClick = { deletingSubcategory = subcategory }) {
                                // The description includes the name so each delete button can be
                                // told apart by accessibility services.
                                Icon(Icons.Outlined.Delete, "Delete ${subcategory.name}")
                            }
                        },
                    ) { Text(subcategory.name) }
                }
            }
        }
    }

    // The name and refused flag are remembered inside this branch, so they are dropped when the
    // dialog closes and a reopened dialog starts empty.
    if (addingCategory) {
        var name by remember { mutableStateOf("") }
        // Set only when the view model's callback reports false; any edit to the name clears it,
        // hiding the error until the next attempt.
        var refused by remember { mutableStateOf(false) }
        // Confirm is enabled only for a non-blank name. The callback then decides: true closes the
        // dialog, while false keeps it open with the duplicate-name message under the field.
        AlertDialog(
            onDismissRequest = { addingCategory = false },
            title = { Text("Add category") },
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; refused = false },
                    label = ComposableSingletons.categoryNameLabelLambda,
                    singleLine = true,
                    isError = refused,
                    supportingText = if (refused) {
                        { Text("A category with this name already exists") }
                    } else null,
                )
            },
            dismissButton = {
                TextButton(onClick = { addingCategory = false }, content = ComposableSingletons.cancelButtonLambda)
            },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.addCategory(name) { added -> if (added) addingCategory = false else refused = true } },
                    enabled = name.isNotBlank(),
                    content = ComposableSingletons.addButtonLambda,
                )
            },
        )
    }

    // The let parameter fixes which category this dialog's title, refusal message and
    // addSubcategory id come from.
    addingSubcategoryTo?.let { category ->
        var name by remember { mutableStateOf("") }
        // The budget is kept as raw text so anything can be typed; confirm stays disabled until it
        // parses, so "abc" or an empty field keeps it off.
        var budget by remember { mutableStateOf("") }
        var refused by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { addingSubcategoryTo = null },
            title = { Text("Add subcategory to ${category.name}") },
            text = {
                Column {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it; refused = false },
                        label = ComposableSingletons.subcategoryNameLabelLambda,
                        singleLine = true,
                        isError = refused,
                        supportingText = if (refused) {
                            {
                                // The message is chosen from category.isSystem alone: a system
                                // category gets the no-new-subcategories text, any other category
                                // the duplicate-name text.
                                Text(
                                    if (category.isSystem) "${category.name} takes no new subcategories"
                                    else "A subcategory with this name already exists",
                                )
                            }
                        } else null,
                    )
                    // Only editing the name clears the refused flag; changing the budget leaves
                    // any shown error in place.
                    BudgetField(budget, { budget = it })
                }
            },
            dismissButton = {
                TextButton(onClick = { addingSubcategoryTo = null }, content = ComposableSingletons.cancelButtonLambda)
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.addSubcategory(category.id, name, budget.toDouble()) { added ->
                            if (added) addingSubcategoryTo = null else refused = true
                        }
                    },
                    enabled = name.isNotBlank() && budget.toDoubleOrNull() != null,
                    content = ComposableSingletons.addButtonLambda,
                )
            },
        )
    }

    // Prefilled with the current budget's toString text so the user edits the value instead of
    // retyping it.
    editingSubcategory?.let { subcategory ->
        var budget by remember { mutableStateOf(subcategory.monthlyBudget.toString()) }
        AlertDialog(
            onDismissRequest = { editingSubcategory = null },
            title = { Text(subcategory.name) },
            text = { BudgetField(budget, { budget = it }) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.updateSubcategoryBudget(subcategory.id, budget.toDouble())
                        editingSubcategory = null
                    },
                    enabled = budget.toDoubleOrNull() != null,
                    content = ComposableSingletons.saveButtonLambda,
                )
            },
        )
    }

    // Confirming deletes by id and closes at once; cancelling or dismissing just clears the
    // target.
    deletingSubcategory?.let { subcategory ->
        AlertDialog(
            onDismissRequest = { deletingSubcategory = null },
            title = ComposableSingletons.deleteSubcategoryTitleLambda,
            text = { Text(subcategory.name) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deleteSubcategory(subcategory.id)
                        deletingSubcategory = null
                    },
                    content = ComposableSingletons.deleteButtonLambda,
                )
            },
            dismissButton = {
                TextButton(onClick = { deletingSubcategory = null }, content = ComposableSingletons.cancelButtonLambda)
            },
        )
    }

    // The body text says the category's subcategories are included, yet only the category id is
    // passed to deleteCategory.
    deletingCategory?.let { category ->
        AlertDialog(
            onDismissRequest = { deletingCategory = null },
            title = ComposableSingletons.deleteCategoryTitleLambda,
            text = { Text("${category.name} and its subcategories") },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deleteCategory(category.id)
                        deletingCategory = null
                    },
                    content = ComposableSingletons.deleteButtonLambda,
                )
            },
            dismissButton = {
                TextButton(onClick = { deletingCategory = null }, content = ComposableSingletons.cancelButtonLambda)
            },
        )
    }
}

/**
 * Draws one category row with its icon tinted in the primary color, plus an overflow menu whose
 * two items forward to the screen's add-subcategory and delete callbacks.
 */
@Composable
private fun CategoryHeader(category: Category, onAddSubcategory: () -> Unit, onDelete: () -> Unit) {
    // Menu state is local to each header, so opening one category's menu leaves the others closed.
    var menuExpanded by remember { mutableStateOf(false) }
    ListItem(
        leadingContent = {
            Icon(getImageVector(category.icon), null, tint = MaterialTheme.colorScheme.primary)
        },
        trailingContent = {
            Box {
                // Inside the Box, this button is the anchor that the DropdownMenu below opens
                // beside.
                IconButton(onClick = { menuExpanded = true }) {
                    Icon(Icons.Filled.MoreVert, "Options for ${category.name}")
                }
                DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                    // Each item collapses the menu before calling back, so the menu is not left
                    // expanded behind the dialog the callback opens.
                    DropdownMenuItem(
                        text = ComposableSingletons.addSubcategoryLabelLambda,
                        onClick = { menuExpanded = false; onAddSubcategory() },
                    )
                    DropdownMenuItem(
                        text = ComposableSingletons.deleteCategoryLabelLambda,
                        onClick = { menuExpanded = false; onDelete() },
                    )
                }
            }
        },
    ) { Text(category.name, style = MaterialTheme.typography.titleMedium) }
}

@Composable
private fun BudgetField(value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = ComposableSingletons.monthlyBudgetLabelLambda,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
    )
}
