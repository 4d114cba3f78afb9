package com.obdetia.core.database

/** One row of [TransactionDao.observeAccountSummary]: income less expenses of one account. */
data class AccountSummary(
    val accountId: String,
    val balance: Double,
)
