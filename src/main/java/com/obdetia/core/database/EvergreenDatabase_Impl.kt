/*
 * Concrete EvergreenDatabase that supplies the schema, the open hooks and the DAO instances.
 * createOpenDelegate says how to create and drop the seven tables. It also says what runs on every
 * open: foreign-key enforcement is switched on and change tracking starts. The invalidation
 * tracker watches the names in TABLES, which lets the DAO flows re-query after writes. Each DAO is
 * built lazily on first access and shares this database instance.
 */
package com.obdetia.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class EvergreenDatabase_Impl : EvergreenDatabase() {
  /**
   * Kotlin's lazy is synchronized by default, so concurrent first calls still get a single DAO.
   */
  private val _accountDao: Lazy<AccountDao> = lazy { AccountDao_Impl(this) }

  private val _transactionDao: Lazy<TransactionDao> = lazy { TransactionDao_Impl(this) }

  private val _categoryDao: Lazy<CategoryDao> = lazy { CategoryDao_Impl(this) }

  private val _snapshotDao: Lazy<SnapshotDao> = lazy { SnapshotDao_Impl(this) }

  private val _recurringJobDao: Lazy<RecurringJobDao> = lazy { RecurringJobDao_Impl(this) }

  private val _pendingRecurringDao: Lazy<PendingRecurringDao> = lazy { PendingRecurringDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The identity hash written into room_master_table when the tables are created is what Room
    // checks on later opens.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `icon_key` TEXT NOT NULL DEFAULT 'category', `sort_order` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))")
        // The index is partial: only rows with deleted_at NULL must have distinct names. A
        // soft-deleted category's name can therefore be used again by a new category.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_name` ON `categories` (`name`) WHERE `deleted_at` IS NULL")
        // ON DELETE CASCADE removes a category's subcategories only on a real DELETE, and only
        // while foreign keys are on. The DAOs' soft deletes set timestamps instead of deleting.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `subcategories` (`id` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `name` TEXT NOT NULL, `monthlyBudget` REAL NOT NULL, `sortOrder` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`categoryId`) REFERENCES `categories`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_subcategories_categoryId` ON `subcategories` (`categoryId`)")
        // Transactions declare no foreign keys, so subcategoryId and accountId are not checked
        // against other tables, and accountId may be NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` TEXT NOT NULL, `amount` REAL NOT NULL, `subcategoryId` TEXT NOT NULL, `date` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `note` TEXT, `deletedAt` INTEGER, `isRecurring` INTEGER NOT NULL, `isIncome` INTEGER NOT NULL, `accountId` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_date` ON `transactions` (`date`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_accountId` ON `transactions` (`accountId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recurring_jobs` (`id` TEXT NOT NULL, `amount` REAL NOT NULL, `subcategoryId` TEXT NOT NULL, `reoccurrence` TEXT NOT NULL, `startDate` TEXT NOT NULL, `accountId` TEXT, `isIncome` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `deletedAt` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `pending_recurring_transactions` (`id` TEXT NOT NULL, `jobId` TEXT NOT NULL, `dueDate` TEXT NOT NULL, `amount` REAL NOT NULL, `subcategoryId` TEXT NOT NULL, `accountId` TEXT, `isIncome` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The composite primary key allows one snapshot row per subcategory per yearMonth.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `monthly_snapshots` (`yearMonth` TEXT NOT NULL, `subcategoryId` TEXT NOT NULL, `subcategoryName` TEXT NOT NULL, `categoryId` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `budget` REAL NOT NULL, `spent` REAL NOT NULL, `snapshotAt` INTEGER NOT NULL, PRIMARY KEY(`yearMonth`, `subcategoryId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops every table named in TABLES; room_master_table is not in that list.
        for (_table: String in TABLES) {
          connection.execSQL("DROP TABLE IF EXISTS `" + _table + "`")
        }
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Subcategories point at their category through a cascading foreign key.
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up change tracking on this connection. createFlow relies on it to learn which
        // tables a write touched.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Always reports success, so no stored schema is compared against the entities when the
      // database opens.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
          RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  /**
   * The empty maps declare no shadow tables and no views, so the tracked tables are exactly those
   * in TABLES.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLES)

  public override fun clearAllTables() {
    // Passes true because subcategories declare a foreign key, then clears the rows of every table
    // in TABLES.
    super.performClear(true, *TABLES)
  }

  public override fun accountDao(): AccountDao = _accountDao.value

  public override fun transactionDao(): TransactionDao = _transactionDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun snapshotDao(): SnapshotDao = _snapshotDao.value

  public override fun recurringJobDao(): RecurringJobDao = _recurringJobDao.value

  public override fun pendingRecurringDao(): PendingRecurringDao = _pendingRecurringDao.value

  private companion object {
    const val IDENTITY_HASH: String = "6f1f0c3e2b8a4d5e9c7b1a2f3e4d5c6b"

    /**
     * A table added to the schema must be added here too. Otherwise flows on it are never
     * invalidated, and clearAllTables and dropAllTables skip it.
     */
    val TABLES: Array<String> = arrayOf("categories", "subcategories", "transactions", "accounts",
        "recurring_jobs", "pending_recurring_transactions", "monthly_snapshots")
  }
}
