/*
 * Names the dashboard destination that dashboardScreen registers with composable<DashboardRoute>.
 */
package com.obdetia.feature.dashboard.navigation

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation needs the route to be serializable.
 */
@Serializable
data object DashboardRoute
