/*
 * Renders CategoryPickerViewModel's categories as one scrolling list: a header row per category,
 * followed by rows for its subcategories. Choosing a row does not navigate anywhere by itself.
 * onPick and onBack leave all navigation to the caller.
 */
package com.obdetia.feature.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obdetia.core.model.isSystem

/** The categories with their subcategories, the system category left out; tapping a subcategory hands its id to [onPick]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryPickerScreen(
    onBack: () -> Unit,
    onPick: (subcategoryId: String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: CategoryPickerViewModel = viewModel(),
) {
    // Collected with the lifecycle, so the list updates whenever the view model emits new
    // categories.
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Choose category") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding)) {
            // Each category adds one header item keyed by category.id, then its subcategory items
            // keyed by their own ids. All keys share one list, and LazyColumn throws on duplicate
            // keys, so a category id must never equal a subcategory id.
            categories.filterNot { it.isSystem }.forEach { category ->
                item(key = category.id) {
                    Text(
                        category.name,
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                    )
                }
                // A category with no subcategories adds no rows here, so its header stands alone.
                items(category.subcategories, key = { it.id }) { subcategory ->
                    ListItem(modifier = Modifier.clickable { onPick(subcategory.id) }) { Text(subcategory.name) }
                }
            }
        }
    }
}
