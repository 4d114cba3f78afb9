/*
 * Serializable route object with no arguments that identifies the transactions destination.
 */
package com.obdetia.feature.transactions.navigation

import kotlinx.serialization.Serializable

@Serializable data object TransactionsRoute
