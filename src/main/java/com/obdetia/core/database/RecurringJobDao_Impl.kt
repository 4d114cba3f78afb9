/*
 * Implements RecurringJobDao over a RoomDatabase, writing RecurringJobEntity rows to the
 * recurring_jobs table and reading back the rows whose deletedAt is null. Inserts go through one
 * insert adapter, built in init, that binds an entity's nine fields to statement positions. Each
 * read prepares a SELECT, resolves column indexes by name, then steps through the rows and
 * rebuilds entities. softDeleteJob sets deletedAt instead of removing the row, so both read
 * methods then leave that job out; observeActiveJobs keeps emitting as the table changes, while
 * activeJobs reads once.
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

@Suppress("ABSTRACT_VISIBILITY_MODIFIER_MISMATCH_ON_OVERRIDE", "ANY_VISIBILITY_MODIFIER_MISMATCH_ON_OVERRIDE", "DEPRECATION", "DUPLICATED_MODIFIERS_IN_VISIBILITY_MODIFIER_MISMATCH_ON_OVERRIDE", "NOTHING_TO_INLINE", "REDUNDANT_MODIFIERS_MISMATCH_ON_OVERRIDE", "REDUNDANT_NULLABLE", "REDUNDANT_VISIBILITY_MODIFIER", "UNCHECKED_CAST", "UNNECESSARY_NOT_NULL_ASSERTION", "UNUSED")
public class RecurringJobDao_Impl(
  __db: RoomDatabase,
) : RecurringJobDao {
  /**
   * Shared by every method and passed to performSuspending or createFlow, which run the statements
   * on this database's connections.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertJob call.
   */
  private val __insertAdapterOfRecurringJobEntity: EntityInsertAdapter<RecurringJobEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRecurringJobEntity = object : EntityInsertAdapter<RecurringJobEntity>() {
      // A second insert with an existing id replaces the row. The order of the nine placeholders
      // must match the bind indexes below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `recurring_jobs` (`id`,`amount`,`subcategoryId`,`reoccurrence`,`startDate`,`accountId`,`isIncome`,`createdAt`,`deletedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Positions are 1-based as in SQLite; the nullable accountId and deletedAt get an explicit
      // bindNull rather than being skipped.
      protected override fun bind(statement: SQLiteStatement, entity: RecurringJobEntity) {
        statement.bindText(1, entity.id)
        statement.bindDouble(2, entity.amount)
        statement.bindText(3, entity.subcategoryId)
        statement.bindText(4, entity.reoccurrence)
        statement.bindText(5, entity.startDate)
        val _tmpAccountId: String? = entity.accountId
        if (_tmpAccountId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpAccountId)
        }
        // The Boolean is stored as an integer: true binds 1 and false binds 0.
        val _tmp: Int = if (entity.isIncome) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindLong(8, entity.createdAt)
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpDeletedAt)
        }
      }
    }
  }

  /**
   * Runs as a write, with isReadOnly false, inside a transaction, with inTransaction true.
   */
  public override suspend fun insertJob(job: RecurringJobEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecurringJobEntity.insert(_connection, job)
  }

  public override fun observeActiveJobs(): Flow<List<RecurringJobEntity>> {
    // Newest first: active jobs created at 100 and 200 come out as [200, 100], and a row with any
    // deletedAt value is excluded.
    val _sql: String = "SELECT * FROM recurring_jobs WHERE deletedAt IS NULL ORDER BY createdAt DESC"
    // Registering the recurring_jobs table makes the flow re-run this block when that table is
    // invalidated, for example after insertJob or softDeleteJob.
    return createFlow(__db, false, arrayOf("recurring_jobs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by column name, so the reads do not depend on column order in
        // SELECT *; a column missing from the result throws here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfSubcategoryId: Int = getColumnIndexOrThrow(_stmt, "subcategoryId")
        val _columnIndexOfReoccurrence: Int = getColumnIndexOrThrow(_stmt, "reoccurrence")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<RecurringJobEntity> = mutableListOf()
        // step returns false once the rows run out, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: RecurringJobEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpSubcategoryId: String
          _tmpSubcategoryId = _stmt.getText(_columnIndexOfSubcategoryId)
          val _tmpReoccurrence: String
          _tmpReoccurrence = _stmt.getText(_columnIndexOfReoccurrence)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpAccountId: String?
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          }
          val _tmpIsIncome: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          // Any nonzero value reads as true, matching the 1 or 0 written by bind.
          _tmpIsIncome = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          // Arguments are positional, so their order must match RecurringJobEntity's constructor.
          _item = RecurringJobEntity(_tmpId,_tmpAmount,_tmpSubcategoryId,_tmpReoccurrence,_tmpStartDate,_tmpAccountId,_tmpIsIncome,_tmpCreatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs even when a column lookup or read throws, so the statement is always closed.
        _stmt.close()
      }
    }
  }

  /**
   * Same filter as observeActiveJobs but with no ORDER BY, so the query fixes no row order; it
   * runs once as a read-only call outside a transaction.
   */
  public override suspend fun activeJobs(): List<RecurringJobEntity> {
    val _sql: String = "SELECT * FROM recurring_jobs WHERE deletedAt IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // This mapping repeats the one in observeActiveJobs; a column change has to be made in
        // both.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfSubcategoryId: Int = getColumnIndexOrThrow(_stmt, "subcategoryId")
        val _columnIndexOfReoccurrence: Int = getColumnIndexOrThrow(_stmt, "reoccurrence")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _columnIndexOfIsIncome: Int = getColumnIndexOrThrow(_stmt, "isIncome")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<RecurringJobEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurringJobEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpSubcategoryId: String
          _tmpSubcategoryId = _stmt.getText(_columnIndexOfSubcategoryId)
          val _tmpReoccurrence: String
          _tmpReoccurrence = _stmt.getText(_columnIndexOfReoccurrence)
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpAccountId: String?
          if (_stmt.isNull(_columnIndexOfAccountId)) {
            _tmpAccountId = null
          } else {
            _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          }
          val _tmpIsIncome: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIncome).toInt()
          _tmpIsIncome = _tmp != 0
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _item = RecurringJobEntity(_tmpId,_tmpAmount,_tmpSubcategoryId,_tmpReoccurrence,_tmpStartDate,_tmpAccountId,_tmpIsIncome,_tmpCreatedAt,_tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Only deletedAt changes, so the row stays in the table. An id matching no row changes nothing,
   * and a second call overwrites the earlier timestamp.
   */
  public override suspend fun softDeleteJob(jobId: String, deletedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE recurring_jobs SET deletedAt = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, deletedAt)
      _argIndex = 2
      _stmt.bindText(_argIndex, jobId)
      // A single step executes the UPDATE; its return value is ignored.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Empty because every column is stored directly as text, a double or an integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
