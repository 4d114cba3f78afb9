/*
 * Immutable record of one money movement, tied to a subcategory and, when accountId is set, to an
 * account.
 */
package com.obdetia.core.model

import java.time.LocalDate

data class Transaction(
    val id: String,
    val amount: Double,
    val subcategoryId: String,
    val date: LocalDate,
    val createdAt: Long,
    val note: String? = null,
    val isRecurring: Boolean = false,
    val isIncome: Boolean = false,
    val accountId: String? = null,
)
