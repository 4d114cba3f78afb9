/*
 * Implements PendingRecurringDao on a Room database by preparing SQLite statements directly. Each
 * method builds its SQL and then passes a block to performSuspending, which supplies a connection.
 * Reads are flagged read-only and run outside a transaction, while inserts and deletes run in a
 * write transaction. Inside the block a statement is prepared, its arguments are bound by 1-based
 * index, and it is stepped and then closed in a finally block so that an exception does not leave
 * it open. The insert adapter is built once in init and is shared by every insertAll call.
 */
package com.obdetia.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class PendingRecurringDao_Impl(
  __db: RoomDatabase,
) : PendingRecurringDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPendingRecurringEntity: EntityInsertAdapter<PendingRecurringEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingRecurringEntity = object :
        EntityInsertAdapter<PendingRecurringEntity>() {
      override fun createQuery(): String =
          "INSERT OR IGNORE INTO `pending_recurring_transactions` (`id`,`jobId`,`dueDate`,`amount`,`subcategoryId`,`accountId`,`isIncome`) VALUES (?,?,?,?,?,?,?)"

      // Binds the seven placeholders in the column order listed in createQuery. A null accountId
      // becomes SQL NULL, and isIncome is stored as 1 or 0.
      override fun bind(statement: SQLiteStatement, entity: PendingRecurringEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.jobId)
        statement.bindText(3, entity.dueDate)
        statement.bindDouble(4, entity.amount)
        statement.bindText(5, entity.subcategoryId)
        val _tmpAccountId: String? = entity.accountId
        if (_tmpAccountId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAccountId)
        }
        val _tmp: Int = if (entity.isIncome) 1 else 0
        statement.bindLong(7, _tmp.toLong())
      }
    }
  }

  /**
   * The adapter runs the single INSERT OR IGNORE for each entity in turn. If the list repeats an
   * id, or an id already exists in the table, the row stored first is kept.
   */
  override suspend fun insertAll(pending: List<PendingRecurringEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPendingRecurringEntity.insert(_connection, pending)
  }

  /**
   * The cutoff is a text comparison. Both the filter and the ordering follow calendar order only
   * when dueDate and today share a fixed-width form such as yyyy-MM-dd.
   */
  override suspend fun dueOnOrBefore(today: String): List<PendingRecurringEntity> {
    val _sql: String = "SELECT * FROM pending_recurring_transactions WHERE dueDate <= ? ORDER BY dueDate"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, today)
        // Column positions are looked up by name once, before the loop. A missing column throws
        // instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfJobId: Int = getColumnIndexOrThrow(_stmt, "jobId")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfSubcategoryId: Int = getColumnIndexOrThrow(_stmt, "subcategoryId")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _result: MutableList<PendingRecurringEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PendingRecurringEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpJobId: String
          _tmpJobId = _stmt.getText(_columnIndexOfJobId)
          val _tmpDueDate: String
          _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpSubcategoryId: String
          _tmpSubcategoryId = _stmt.getText(_columnIndexOfSubcategoryId)
          val _tmpAccountId: String?
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          }
          val _tmpIsIncome: Boolean
          val _tmp: Int
          // Any nonzero stored value reads back as true, which matches the 1 or 0 written by the
          // insert adapter.
          _tmp = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp != 0
          _item =
              PendingRecurringEntity(_tmpId,_tmpJobId,_tmpDueDate,_tmpAmount,_tmpSubcategoryId,_tmpAccountId,_tmpIsIncome)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun maxDueDate(jobId: String): String? {
    val _sql: String = "SELECT MAX(dueDate) FROM pending_recurring_transactions WHERE jobId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, jobId)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The IN list gets one placeholder per id. For example, three ids build IN (?,?,?), and the ids
   * are bound to positions 1 to 3 in list order.
   */
  override suspend fun deleteByIds(ids: List<String>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM pending_recurring_transactions WHERE id IN (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: String in ids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // A single step executes the delete, because the statement returns no rows.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun deleteByJobId(jobId: String) {
    val _sql: String = "DELETE FROM pending_recurring_transactions WHERE jobId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, jobId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Booleans and nullable text are converted inline above, so no type converter classes are
     * listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
