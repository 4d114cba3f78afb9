/*
 * Holds fixed composable lambdas. Each one is created once, when the object is first accessed, and
 * always renders the same icon or text, so every caller that passes one into a slot parameter
 * receives the same instance. None of them reads outside state except theme colours.
 */
package com.obdetia.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared, non-capturing composable lambdas used by the categories screen
 * (icons, field labels, button texts and dialog titles).
 */
internal object ComposableSingletons {
    /**
     * The second argument is the content description that accessibility services read out. The add
     * icon below follows the same pattern.
     */
    internal val backIconLambda: @Composable () -> Unit = @Composable {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }
    internal val addCategoryIconLambda: @Composable () -> Unit = @Composable {
        Icon(Icons.Outlined.Add, "Add category")
    }
    internal val categoryNameLabelLambda: @Composable () -> Unit = @Composable {
        Text("Category name")
    }
    /**
     * The RowScope receiver, unlike the label lambdas, lets this fit slots such as Material3
     * button content, which runs its content inside a row scope.
     */
    internal val cancelButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Cancel")
    }
    internal val addButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Add")
    }
    internal val subcategoryNameLabelLambda: @Composable () -> Unit = @Composable {
        Text("Subcategory name")
    }
    internal val monthlyBudgetLabelLambda: @Composable () -> Unit = @Composable {
        Text("Monthly budget")
    }
    internal val saveButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Save")
    }
    internal val deleteSubcategoryTitleLambda: @Composable () -> Unit = @Composable {
        Text("Delete subcategory?")
    }
    /**
     * The error colour is read from MaterialTheme each time this composes, so it follows the
     * enclosing theme; the delete-category label below does the same.
     */
    internal val deleteButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        Text("Delete", color = MaterialTheme.colorScheme.error)
    }
    internal val deleteCategoryTitleLambda: @Composable () -> Unit = @Composable {
        Text("Delete category?")
    }
    internal val addSubcategoryLabelLambda: @Composable () -> Unit = @Composable {
        Text("Add subcategory")
    }
    internal val deleteCategoryLabelLambda: @Composable () -> Unit = @Composable {
        Text("Delete category", color = MaterialTheme.colorScheme.error)
    }
}
