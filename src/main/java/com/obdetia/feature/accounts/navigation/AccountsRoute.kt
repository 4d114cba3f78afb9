/*
 * Serializable singleton serving as the type-safe navigation route for the accounts screen.
 */
package com.obdetia.feature.accounts.navigation

import kotlinx.serialization.Serializable

@Serializable
object AccountsRoute
