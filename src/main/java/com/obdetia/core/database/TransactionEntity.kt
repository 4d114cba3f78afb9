package com.obdetia.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.obdetia.core.model.Transaction
import java.time.LocalDate

/**
 * Raw database representation, kept separate from [com.obdetia.core.model.Transaction].
 *
 * `entryDate` is stored as an ISO-8601 "yyyy-MM-dd" string. That format sorts correctly as text,
 * so a range query can use plain string comparisons.
 *
 * `accountId` links the movement to an account. Nullable: a movement may have no account.
 */
@Entity(
    tableName = "transactions",
    indices = [
        Index(value = ["date"]),
        Index(value = ["accountId"]),
    ],
)
/**
 * toModel drops deletedAt, so soft-deleted rows must be filtered in the query, before conversion.
 * An entryDate that is not a valid ISO date makes toModel throw.
 */
data class TransactionEntity(
    @PrimaryKey val id: String,
    val amount: Double,
    val subcategoryId: String,
    @ColumnInfo(name = "date")
    val entryDate: String,
    val createdAt: Long,
    val note: String? = null,
    val deletedAt: Long? = null,
    val isRecurring: Boolean = false,
    val isIncome: Boolean = false,
    val accountId: String? = null,
)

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
