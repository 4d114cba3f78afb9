/*
 * Pairs one calendar date with the transaction items listed under it.
 */
package com.obdetia.feature.transactions

import java.time.LocalDate

data class TransactionDay(
    val date: LocalDate,
    val items: List<TransactionItem>,
)
