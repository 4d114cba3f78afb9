/*
 * Holds an account's identity, kind, creation time and whether it is the default.
 */
package com.obdetia.core.model

data class Account(
    val id: String,
    val name: String,
    val type: AccountType,
    val createdAt: Long,
    val isDefault: Boolean = false
)
