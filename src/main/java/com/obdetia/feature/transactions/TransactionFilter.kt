package com.obdetia.feature.transactions

import java.time.LocalDate

/**
 * Structured filter over the transactions list. Empty/null on a field
 * means "no constraint".
 */
data class TransactionFilter(
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val categoryIds: Set<String> = emptySet(),
    val minAmount: Double? = null,
    val maxAmount: Double? = null,
    val requireNote: Boolean = false,
    /** Account constraint. null = no constraint; a null entry stands for untagged transactions. */
    val accountIds: Set<String?>? = null,
) {
    /**
     * accountIds differs from categoryIds here: an empty account set still makes the filter
     * active, because only null means no account constraint.
     */
    val isActive: Boolean
        get() = startDate != null || endDate != null ||
            categoryIds.isNotEmpty() || minAmount != null ||
            maxAmount != null || requireNote || accountIds != null
}
