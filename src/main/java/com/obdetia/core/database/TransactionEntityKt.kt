package com.obdetia.core.database

import com.obdetia.core.model.Transaction
import java.time.LocalDate

/** Converts a stored row into the pure domain [Transaction]. */
fun TransactionEntity.toModel(): Transaction = Transaction(
    id = id,
    amount = amount,
    subcategoryId = subcategoryId,
    date = LocalDate.parse(entryDate),
    createdAt = createdAt,
    note = note,
    isRecurring = isRecurring,
    isIncome = isIncome,
    accountId = accountId,
)
