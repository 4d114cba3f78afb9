/*
 * Stores and reads month-by-month budget snapshots in the monthly_snapshots table through Room.
 * One insert adapter, built in init, writes whole lists of rows. hasSnapshot asks whether a given
 * year-month already has any row. observeSnapshots turns the full table into a Flow that re-runs
 * its query when that table changes. Each read prepares a statement, binds its argument, steps
 * through the results and closes the statement in a finally block, so the statement is released
 * even when reading throws.
 */
package com.obdetia.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SnapshotDao_Impl(
  __db: RoomDatabase,
) : SnapshotDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMonthlySnapshotEntity: EntityInsertAdapter<MonthlySnapshotEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMonthlySnapshotEntity = object : EntityInsertAdapter<MonthlySnapshotEntity>() {
      // OR REPLACE makes a row that clashes with an existing key replace the stored row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `monthly_snapshots` (`yearMonth`,`subcategoryId`,`subcategoryName`,`categoryId`,`categoryName`,`budget`,`spent`,`snapshotAt`) VALUES (?,?,?,?,?,?,?,?)"

      // Bind positions 1 to 8 follow the column order in the INSERT text above, so reordering only
      // one of the two would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: MonthlySnapshotEntity) {
        statement.bindText(1, entity.yearMonth)
        statement.bindText(2, entity.subcategoryId)
        statement.bindText(3, entity.subcategoryName)
        statement.bindText(4, entity.categoryId)
        statement.bindText(5, entity.categoryName)
        statement.bindDouble(6, entity.budget)
        statement.bindDouble(7, entity.spent)
        statement.bindLong(8, entity.snapshotAt)
      }
    }
  }

  /**
   * The flags run this as a write inside a transaction, so the whole list of rows is stored as one
   * unit.
   */
  public override suspend fun insertSnapshots(snapshots: List<MonthlySnapshotEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMonthlySnapshotEntity.insert(_connection, snapshots)
  }

  public override suspend fun hasSnapshot(yearMonth: String): Boolean {
    // EXISTS yields a single row holding 1 or 0, so a month with three stored rows still reads
    // back as 1 and gives true.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM monthly_snapshots WHERE yearMonth = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, yearMonth)
        val _result: Boolean
        // A missing result row is treated the same as 0 and gives false.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeSnapshots(): Flow<List<MonthlySnapshotEntity>> {
    // Oldest month first, as year-month text sorts the same as the months themselves.
    val _sql: String = "SELECT * FROM monthly_snapshots ORDER BY yearMonth, categoryName, subcategoryName"
    // The table name list tells Room which table's changes make the flow re-run the query and emit
    // a fresh list.
    return createFlow(__db, false, arrayOf("monthly_snapshots")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per query run, so a column missing from the result
        // throws here instead of reading the wrong data.
        val _columnIndexOfYearMonth: Int = getColumnIndexOrThrow(_stmt, "yearMonth")
        val _columnIndexOfSubcategoryId: Int = getColumnIndexOrThrow(_stmt, "subcategoryId")
        val _columnIndexOfSubcategoryName: Int = getColumnIndexOrThrow(_stmt, "subcategoryName")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfCategoryName: Int = getColumnIndexOrThrow(_stmt, "categoryName")
        val _columnIndexOfBudget: Int = getColumnIndexOrThrow(_stmt, "budget")
        val _columnIndexOfSpent: Int = getColumnIndexOrThrow(_stmt, "spent")
        val _columnIndexOfSnapshotAt: Int = getColumnIndexOrThrow(_stmt, "snapshotAt")
        val _result: MutableList<MonthlySnapshotEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MonthlySnapshotEntity
          val _tmpYearMonth: String
          _tmpYearMonth = _stmt.getText(_columnIndexOfYearMonth)
          val _tmpSubcategoryId: String
          _tmpSubcategoryId = _stmt.getText(_columnIndexOfSubcategoryId)
          val _tmpSubcategoryName: String
          _tmpSubcategoryName = _stmt.getText(_columnIndexOfSubcategoryName)
          val _tmpCategoryId: String
          _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          val _tmpCategoryName: String
          _tmpCategoryName = _stmt.getText(_columnIndexOfCategoryName)
          val _tmpBudget: Double
          _tmpBudget = _stmt.getDouble(_columnIndexOfBudget)
          val _tmpSpent: Double
          _tmpSpent = _stmt.getDouble(_columnIndexOfSpent)
          val _tmpSnapshotAt: Long
          _tmpSnapshotAt = _stmt.getLong(_columnIndexOfSnapshotAt)
          // Arguments are positional, so their order must match the constructor parameters of
          // MonthlySnapshotEntity.
          _item = MonthlySnapshotEntity(_tmpYearMonth,_tmpSubcategoryId,_tmpSubcategoryName,_tmpCategoryId,_tmpCategoryName,_tmpBudget,_tmpSpent,_tmpSnapshotAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are needed, as every column is read and bound directly as text, double or
     * long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
