/*
 * Implements AccountDao on a RoomDatabase by preparing SQLite statements on the connection the
 * database lends for each call. Each write goes through performSuspending as a write transaction.
 * Inserts go through one reusable adapter that maps an AccountEntity onto six positional
 * parameters. The account list is a Flow from createFlow that re-reads the table whenever Room
 * reports a change to accounts. It turns each row back into an AccountEntity, converting the
 * SQLite integer to Boolean and a nullable integer to Long?.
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
public class AccountDao_Impl(
  __db: RoomDatabase,
) : AccountDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertAccount. Its bind order must match the column
   * list in createQuery, one to six.
   */
  private val __insertAdapterOfAccountEntity: EntityInsertAdapter<AccountEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAccountEntity = object : EntityInsertAdapter<AccountEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `accounts` (`id`,`name`,`type`,`createdAt`,`isDefault`,`deletedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AccountEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.type)
        statement.bindLong(4, entity.createdAt)
        // SQLite has no boolean type, so isDefault is stored as 1 or 0, and any non-zero value is
        // read back as true.
        val _tmp: Int = if (entity.isDefault) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpDeletedAt: Long? = entity.deletedAt
        // A null deletedAt must be bound as SQL NULL, because the active-accounts query filters on
        // deletedAt IS NULL; any number here would hide the account.
        if (_tmpDeletedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDeletedAt)
        }
      }
    }
  }

  /**
   * INSERT OR ABORT makes a second insert with an existing id throw instead of overwriting the
   * row.
   */
  public override suspend fun insertAccount(account: AccountEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAccountEntity.insert(_connection, account)
  }

  public override fun observeActiveAccounts(): Flow<List<AccountEntity>> {
    val _sql: String = "SELECT * FROM accounts WHERE deletedAt IS NULL ORDER BY createdAt"
    // The flow runs this block again after each write that touches accounts and emits a fresh
    // list. The finally block closes the statement even if a column lookup throws.
    return createFlow(__db, false, arrayOf("accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name because the query selects *, so the mapping does not depend on
        // the table's column order.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfIsDefault: Int = getColumnIndexOrThrow(_stmt, "isDefault")
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deletedAt")
        val _result: MutableList<AccountEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          val _item: AccountEntity = AccountEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfType), _stmt.getLong(_columnIndexOfCreatedAt), _stmt.getLong(_columnIndexOfIsDefault).toInt() != 0, _tmpDeletedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateAccount(accountId: String, name: String, type: String): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE accounts SET name = ?, type = ? WHERE id = ?").use { _stmt ->
      _stmt.bindText(1, name)
      _stmt.bindText(2, type)
      _stmt.bindText(3, accountId)
      _stmt.step()
    }
  }

  public override suspend fun clearDefaultAccounts(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE accounts SET isDefault = 0 WHERE isDefault = 1").use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun setDefaultAccount(accountId: String): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE accounts SET isDefault = 1 WHERE id = ?").use { _stmt ->
      _stmt.bindText(1, accountId)
      _stmt.step()
    }
  }

  /**
   * Clearing isDefault in the same statement keeps a deleted account from staying the default.
   * When the caller passes no deletedAt, the interface's default of the current time in
   * milliseconds applies.
   */
  public override suspend fun softDeleteAccount(accountId: String, deletedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE accounts SET deletedAt = ?, isDefault = 0 WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, deletedAt)
      _stmt.bindText(2, accountId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
