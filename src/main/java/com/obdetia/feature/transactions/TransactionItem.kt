/*
 * Holds one transaction's data, carrying the subcategory name beside both category ids.
 */
package com.obdetia.feature.transactions

/**
 * By default a transaction is an expense with no account, which is the untagged case.
 */
data class TransactionItem(
    val id: String,
    val subcategoryId: String,
    val categoryId: String,
    val subcategoryName: String,
    val amount: Double,
    val note: String?,
    val createdAt: Long,
    val isIncome: Boolean = false,
    val accountId: String? = null,
)
