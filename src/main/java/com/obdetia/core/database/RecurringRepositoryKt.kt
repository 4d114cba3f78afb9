@file:JvmName("RecurringRepositoryKt")

package com.obdetia.core.database

import com.obdetia.core.model.Reoccurrence
import java.time.LocalDate

private const val PENDING_HORIZON_DAYS = 30L

/**
 * The pending entries to create for [job] up to [horizon] (inclusive), given the
 * latest pending date already generated.
 *
 * Occurrences are derived from the anchor ([RecurringJobEntity.startDate]) by
 * index: occurrence `k` is `reoccurrence.occurrence(anchor, k)`. Only occurrences
 * strictly after [lastGenerated] (or all, when nothing has been generated yet)
 * and on/before [horizon] are emitted.
 */
internal fun generatePending(
    job: RecurringJobEntity,
    lastGenerated: LocalDate?,
    horizon: LocalDate,
): List<PendingRecurringEntity> {
    // Throws on a non-ISO startDate or an unknown reoccurrence name before anything is generated.
    val anchor = LocalDate.parse(job.startDate)
    val reoccurrence = Reoccurrence.valueOf(job.reoccurrence)
    val pending = mutableListOf<PendingRecurringEntity>()
    var index = 0L
    while (true) {
        val date = reoccurrence.occurrence(anchor, index)
        // If the anchor itself is after horizon, the result is empty.
        if (date.isAfter(horizon)) break
        // Strictly after, so an occurrence equal to lastGenerated is not emitted twice. With
        // occurrences 0..3 on or before horizon and lastGenerated equal to occurrence 1, only 2
        // and 3 are returned.
        if (lastGenerated == null || date.isAfter(lastGenerated)) {
            // Each call mints fresh ids, so repeated calls with the same lastGenerated produce
            // distinct rows.
            pending += PendingRecurringEntity(
                id = Uuid7.newId(),
                jobId = job.id,
                dueDate = date.toString(),
                amount = job.amount,
                subcategoryId = job.subcategoryId,
                accountId = job.accountId,
                isIncome = job.isIncome,
            )
        }
        index++
    }
    return pending
}
