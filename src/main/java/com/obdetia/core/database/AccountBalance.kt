package com.obdetia.core.database

/** An account's balance: its income less its expenses. */
data class AccountBalance(
    val net: Double,
)
