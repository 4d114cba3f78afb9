package com.obdetia.feature.dashboard

/** Per-category spending for a month, plus the month's total. */
data class MonthlySpending(
    val totalSpending: Double,
    val categories: List<CategorySpending>,
)
