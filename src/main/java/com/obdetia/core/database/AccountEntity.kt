package com.obdetia.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.obdetia.core.model.Account
import com.obdetia.core.model.AccountType

/**
 * An account. [type] holds the [AccountType] name; a non-null [deletedAt] marks the row as
 * soft-deleted.
 */
@Entity(tableName = "accounts")
data class AccountEntity(
    @PrimaryKey val id: String,
    val name: String,
    val type: String,
    val createdAt: Long,
    val isDefault: Boolean = false,
    val deletedAt: Long? = null,
)

fun AccountEntity.toModel(): Account = Account(
    id = id,
    name = name,
    type = AccountType.valueOf(type),
    createdAt = createdAt,
    isDefault = isDefault,
)
