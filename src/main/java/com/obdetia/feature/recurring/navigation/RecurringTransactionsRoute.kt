/*
 * A serializable singleton that type-safe navigation uses as the recurring transactions
 * destination key.
 */
package com.obdetia.feature.recurring.navigation

import kotlinx.serialization.Serializable

@Serializable
data object RecurringTransactionsRoute
