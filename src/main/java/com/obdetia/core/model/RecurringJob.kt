/*
 * Describes a repeating transaction in a subcategory: amount, schedule from a start date, optional
 * account, and income or expense.
 */
package com.obdetia.core.model

import java.time.LocalDate

data class RecurringJob(
    val id: String,
    val amount: Double,
    val subcategoryId: String,
    val reoccurrence: Reoccurrence,
    val startDate: LocalDate,
    val accountId: String? = null,
    val isIncome: Boolean = false,
    val createdAt: Long
)
