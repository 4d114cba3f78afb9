/*
 * The argument-free, serializable route that identifies the categories screen.
 */
package com.obdetia.feature.settings.navigation

import kotlinx.serialization.Serializable

@Serializable
data object CategoriesRoute
