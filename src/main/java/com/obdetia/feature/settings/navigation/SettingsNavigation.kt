/*
 * Adds the categories screen to a navigation graph, passing its back callback through.
 */
package com.obdetia.feature.settings.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.obdetia.feature.settings.CategoriesScreen

fun NavGraphBuilder.categoriesScreen(
    onBack: () -> Unit,
) {
    // The destination is matched by route type alone and reads no arguments.
    composable<CategoriesRoute> {
        CategoriesScreen(
            onBack = onBack,
        )
    }
}
