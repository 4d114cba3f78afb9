/*
 * Names each transaction dialog: note, amount, account and type edits, or delete.
 */
package com.obdetia.feature.transactions

internal enum class TransactionDialog { EditNote, EditAmount, EditAccount, EditType, Delete }
