@file:JvmName("RecurringJobEntityKt")

package com.obdetia.core.database

import com.obdetia.core.model.RecurringJob
import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate

/**
 * valueOf throws for an unknown reoccurrence name, and LocalDate.parse throws for non-ISO text.
 * deletedAt is not carried into the model.
 */
internal fun RecurringJobEntity.toModel(): RecurringJob = RecurringJob(
    id = id,
    amount = amount,
    subcategoryId = subcategoryId,
    reoccurrence = Reoccurrence.valueOf(reoccurrence),
    startDate = LocalDate.parse(startDate),
    accountId = accountId,
    isIncome = isIncome,
    createdAt = createdAt,
)
