/*
 * Parses the amount text and passes it, with the chosen subcategory, recurrence, start date,
 * account and income flag, to the recurring repository, then dismisses.
 */
package com.obdetia.feature.recurring

import androidx.compose.runtime.MutableState
import com.obdetia.core.database.RecurringRepository
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate

internal suspend fun saveRecurringTransaction(
    selectedDate: LocalDate,
    amountText: MutableState<String>,
    reoccurrencePickerState: MutableState<Reoccurrence>,
    selectedSubcategoryId: String,
    selectedAccountId: String,
    isIncomeDropDown: MutableState<Boolean>,
    onDismiss: () -> Unit
) {
    val amount = amountText.value.toDouble()

    RecurringRepository.getInstance().addRecurringJob(
        amount = amount,
        subcategoryId = selectedSubcategoryId,
        reoccurrence = reoccurrencePickerState.value,
        startDate = selectedDate,
        accountId = selectedAccountId,
        isIncome = isIncomeDropDown.value
    )
    onDismiss()
}
