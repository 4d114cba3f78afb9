package com.obdetia.feature.dashboard

/** Threshold status for a category's spend vs. budget. */
enum class BudgetStatus { OnTrack, NearLimit, OverBudget }
