/*
 * Implements TransactionDao over the transactions table, where rows are soft-deleted by timestamp
 * and every read skips them. Live lists come from createFlow, which re-reads whenever Room reports
 * a write to transactions. These lists share __readTransactions to bind text arguments and map
 * rows. One-shot reads run read-only through performSuspending, and each write is a single
 * statement in a write transaction. Totals are computed in SQL: spending per subcategory from
 * expense rows in a date range, and a signed balance per account from all rows not deleted.
 */
package com.obdetia.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TransactionDao_Impl(
  __db: RoomDatabase,
) : TransactionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTransactionEntity: EntityInsertAdapter<TransactionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTransactionEntity = object : EntityInsertAdapter<TransactionEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `transactions` (`id`,`amount`,`subcategoryId`,`date`,`createdAt`,`note`,`deletedAt`,`isRecurring`,`isIncome`,`accountId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindText(1, entity.id)
        statement.bindDouble(2, entity.amount)
        statement.bindText(3, entity.subcategoryId)
        // entryDate is stored in the column named date, which is the name every query filters and
        // orders on.
        statement.bindText(4, entity.entryDate)
        statement.bindLong(5, entity.createdAt)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpNote)
        }
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpDeletedAt)
        }
        // Booleans are stored as 1 or 0 and read back as true for any non-zero value.
        statement.bindLong(8, if (entity.isRecurring) 1L else 0L)
        statement.bindLong(9, if (entity.isIncome) 1L else 0L)
        val _tmpAccountId: String? = entity.accountId
        if (_tmpAccountId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpAccountId)
        }
      }
    }
  }

  public override suspend fun insertTransaction(transaction: TransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTransactionEntity.insert(_connection, transaction)
  }

  public override fun observeTransactionsInRange(startDate: String, endDate: String): Flow<List<TransactionEntity>> {
    // BETWEEN is inclusive at both ends and compares the date TEXT values as strings. The range
    // and the newest-first order therefore follow text order.
    val _sql: String = "SELECT * FROM transactions WHERE deletedAt IS NULL AND date BETWEEN ? AND ? ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      __readTransactions(_connection, _sql, startDate, endDate)
    }
  }

  public override fun observeActiveTransactions(): Flow<List<TransactionEntity>> {
    val _sql: String = "SELECT * FROM transactions WHERE deletedAt IS NULL ORDER BY date DESC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      __readTransactions(_connection, _sql)
    }
  }

  /**
   * A null note is bound as SQL NULL, which clears the note.
   */
  public override suspend fun updateNote(transactionId: String, note: String?): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET note = ? WHERE id = ?").use { _stmt ->
      if (note == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindText(1, note)
      }
      _stmt.bindText(2, transactionId)
      _stmt.step()
    }
  }

  public override suspend fun updateType(transactionId: String, isIncome: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET isIncome = ? WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, if (isIncome) 1L else 0L)
      _stmt.bindText(2, transactionId)
      _stmt.step()
    }
  }

  public override suspend fun updateAmount(transactionId: String, amount: Double): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET amount = ? WHERE id = ?").use { _stmt ->
      _stmt.bindDouble(1, amount)
      _stmt.bindText(2, transactionId)
      _stmt.step()
    }
  }

  /**
   * Passing null unassigns the transaction, which then falls into the NULL group of
   * observeAccountSummary.
   */
  public override suspend fun updateAccount(transactionId: String, accountId: String?): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET accountId = ? WHERE id = ?").use { _stmt ->
      if (accountId == null) {
        _stmt.bindNull(1)
      } else {
        _stmt.bindText(1, accountId)
      }
      _stmt.bindText(2, transactionId)
      _stmt.step()
    }
  }

  /**
   * MIN over no rows still returns one row holding NULL. An empty table, or one where every row is
   * deleted, therefore gives null rather than failing to step.
   */
  public override suspend fun earliestEntryDate(): String? = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT MIN(date) FROM transactions WHERE deletedAt IS NULL").use { _stmt ->
      if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
    }
  }

  public override suspend fun softDeleteTransaction(transactionId: String, deletedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET deletedAt = ? WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, deletedAt)
      _stmt.bindText(2, transactionId)
      _stmt.step()
    }
  }

  /**
   * Only rows not yet deleted are marked, so earlier deletions keep their original timestamp.
   */
  public override suspend fun softDeleteTransactionsForAccount(accountId: String, deletedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET deletedAt = ? WHERE accountId = ? AND deletedAt IS NULL").use { _stmt ->
      _stmt.bindLong(1, deletedAt)
      _stmt.bindText(2, accountId)
      _stmt.step()
    }
  }

  /**
   * Rewrites the account id on every transaction of that account, deleted or not. The rows are not
   * deleted and still count in observeAccountSummary.
   */
  public override suspend fun clearAccountForTransactions(accountId: String): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE transactions SET accountId = '' WHERE accountId = ?").use { _stmt ->
      _stmt.bindText(1, accountId)
      _stmt.step()
    }
  }

  public override suspend fun spendingBySubcategory(startDate: String, endDate: String): List<SubcategorySpending> {
    // Only expense rows count. Two expenses of 12.5 and 7.5 in one subcategory give one row with
    // spent 20.0. A subcategory with no expenses in the range gets no row at all.
    val _sql: String = "SELECT subcategoryId, COALESCE(SUM(amount), 0) AS spent FROM transactions WHERE isIncome = 0 AND deletedAt IS NULL AND date BETWEEN ? AND ? GROUP BY subcategoryId"
    return performSuspending(__db, true, false) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        _stmt.bindText(1, startDate)
        _stmt.bindText(2, endDate)
        val _result: MutableList<SubcategorySpending> = mutableListOf()
        while (_stmt.step()) {
          _result.add(SubcategorySpending(_stmt.getText(0), _stmt.getDouble(1)))
        }
        _result
      }
    }
  }

  public override fun observeAccountSummary(): Flow<List<AccountSummary>> {
    // Income adds and expenses subtract, so income of 100 and an expense of 30 on one account give
    // a balance of 70. Deleted rows are dropped before grouping.
    val _sql: String = "SELECT accountId, COALESCE(SUM(CASE WHEN isIncome = 1 THEN amount ELSE -amount END), 0) AS balance FROM transactions WHERE deletedAt IS NULL GROUP BY accountId"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _result: MutableList<AccountSummary> = mutableListOf()
        while (_stmt.step()) {
          // Transactions without an account group under NULL, read as the detached account ''.
          val _tmpAccountId: String = if (_stmt.isNull(0)) "" else _stmt.getText(0)
          _result.add(AccountSummary(_tmpAccountId, _stmt.getDouble(1)))
        }
        _result
      }
    }
  }

  /**
   * Arguments bind to the ? placeholders in order, starting at index 1; observeActiveTransactions
   * passes none. Columns are found by name because the queries select *.
   */
  private fun __readTransactions(_connection: SQLiteConnection, _sql: String, vararg _args: String): List<TransactionEntity> {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _args.forEachIndexed { _index, _arg -> _stmt.bindText(_index + 1, _arg) }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
      val _columnIndexOfSubcategoryId: Int = getColumnIndexOrThrow(_stmt, "subcategoryId")
      val _columnIndexOfEntryDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
      val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
      val _columnIndexOfIsRecurring: Int = getColumnIndexOrThrow(_stmt, "isRecurring")
      val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
      val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
      val _result: MutableList<TransactionEntity> = mutableListOf()
      while (_stmt.step()) {
        // Nullable columns are checked with isNull first, because getText and getLong cannot
        // return NULL.
        val _tmpNote: String? = if (_stmt.isNull(_columnIndexOfNote)) null else _stmt.getText(_columnIndexOfNote)
        val _tmpDeletedAt: Long? = if (_stmt.isNull(_columnIndexOfDeletedAt)) null else _stmt.getLong(_columnIndexOfDeletedAt)
        val _tmpAccountId: String? = if (_stmt.isNull(_columnIndexOfAccountId)) null else _stmt.getText(_columnIndexOfAccountId)
        _result.add(
            TransactionEntity(_stmt.getText(_columnIndexOfId), _stmt.getDouble(_columnIndexOfAmount), _stmt.getText(_columnIndexOfSubcategoryId), _stmt.getText(_columnIndexOfEntryDate), _stmt.getLong(_columnIndexOfCreatedAt), _tmpNote, _tmpDeletedAt, _stmt.getLong(_columnIndexOfIsRecurring) != 0L, _stmt.getLong(_columnIndexOfIsIncome) != 0L, _tmpAccountId))
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converters are needed, because each property maps directly to TEXT, REAL or INTEGER.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
