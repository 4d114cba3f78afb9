/*
 * Defines repeat intervals and computes the k-th date of a schedule.
 */
package com.obdetia.core.model

import java.time.LocalDate

enum class Reoccurrence(val label: String) {
    DAILY("Daily"),
    WEEKLY("Weekly"),
    BIWEEKLY("Biweekly"),
    MONTHLY("Monthly");

    /**
     * Counts from startDate, not the previous date, so MONTHLY from Jan 31 gives Feb 29 in 2024
     * for k=1 but Mar 31 for k=2.
     */
    fun occurrence(startDate: LocalDate, k: Long): LocalDate {
        return when (this) {
            DAILY -> startDate.plusDays(k)
            WEEKLY -> startDate.plusWeeks(k)
            BIWEEKLY -> startDate.plusWeeks(2 * k)
            MONTHLY -> startDate.plusMonths(k)
        }
    }
}
