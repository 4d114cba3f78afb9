/*
 * Implements CategoryDao over the categories and subcategories tables. One-shot reads run
 * read-only through performSuspending, and the active-category list becomes a Flow through
 * createFlow. Writes run in a write transaction, so the two updates of softDeleteCategoryTree
 * commit or fail together. The flow first reads category rows. It then fetches all their
 * subcategories with one IN query on the same connection and attaches them by category id. The
 * insert adapters sit in the companion object so that the first-run seed can insert with only a
 * connection. Single-number queries share a helper that binds one text argument and reads column
 * 0.
 */
package com.obdetia.core.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  private val __db: RoomDatabase

  init {
    this.__db = __db
  }

  /**
   * The companion adapter uses INSERT OR ABORT. A duplicate id throws, and so does a second active
   * category with the same name, because of the partial unique index on name.
   */
  public override suspend fun insertCategory(category: CategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, category)
  }

  public override suspend fun insertSubcategory(subcategory: SubcategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSubcategoryEntity.insert(_connection, subcategory)
  }

  /**
   * Re-queries whenever either table changes; the categories and their subcategories are read in
   * one transaction.
   */
  public override fun observeActiveCategories(): Flow<List<CategoryWithSubcategories>> {
    val _sql: String = "SELECT * FROM categories WHERE deleted_at IS NULL ORDER BY sort_order"
    // Passing true runs the category read and the subcategory fetch in one transaction, so both
    // see the same state. Because both tables are listed, the flow re-queries when either changes,
    // for example after a subcategory budget update.
    return createFlow(__db, true, arrayOf("subcategories", "categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "icon_key")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        // Category columns use snake_case names such as deleted_at, while subcategory columns use
        // camelCase. Each lookup must use its own table's spelling, or getColumnIndexOrThrow
        // throws.
        val _columnIndexOfDeletedAt: Int = getColumnIndexOrThrow(_stmt, "deleted_at")
        val _categories: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(_columnIndexOfDeletedAt)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(_columnIndexOfDeletedAt)
          }
          _categories.add(CategoryEntity(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfIconKey), _stmt.getLong(_columnIndexOfSortOrder).toInt(), _tmpDeletedAt))
        }
        // All listed categories get their subcategories in one query. A category with none gets an
        // empty list through orEmpty, and the outer list keeps the categories' sort_order.
        val _subcategories: Map<String, List<SubcategoryEntity>> =
            __fetchRelationshipsubcategories(_connection, _categories.map { it.id })
        _categories.map { CategoryWithSubcategories(it, _subcategories[it.id].orEmpty()) }
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * SELECT EXISTS always returns one row holding 0 or 1, and __exists treats any non-zero value as
   * true.
   */
  public override suspend fun activeCategoryNameExists(name: String): Boolean =
      __exists("SELECT EXISTS(SELECT 1 FROM categories WHERE name = ? AND deleted_at IS NULL)", name)

  /**
   * The name is checked across all categories, not just one, and only against subcategories that
   * are not soft-deleted.
   */
  public override suspend fun activeSubcategoryNameExists(name: String): Boolean =
      __exists("SELECT EXISTS(SELECT 1 FROM subcategories WHERE name = ? AND deletedAt IS NULL)", name)

  /**
   * With categories at sort orders 0, 1 and 2 plus the system category, this returns 2. If only
   * the system category exists, MAX is NULL and COALESCE gives -1.
   */
  public override suspend fun maxCategorySortOrder(systemCategoryId: String): Int =
      __int("SELECT COALESCE(MAX(sort_order), -1) FROM categories WHERE id != ?", systemCategoryId)

  public override suspend fun maxSubcategorySortOrder(categoryId: String): Int =
      __int("SELECT COALESCE(MAX(sortOrder), -1) FROM subcategories WHERE categoryId = ?", categoryId)

  public override suspend fun updateSubcategoryBudget(subcategoryId: String, monthlyBudget: Double): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE subcategories SET monthlyBudget = ? WHERE id = ?").use { _stmt ->
      _stmt.bindDouble(1, monthlyBudget)
      _stmt.bindText(2, subcategoryId)
      _stmt.step()
    }
  }

  /**
   * The first update marks the category. The second marks only subcategories not already deleted,
   * so one removed earlier keeps its own earlier deletedAt. Rows are only marked, never removed,
   * so the cascading foreign key is not triggered.
   */
  public override suspend fun softDeleteCategoryTree(categoryId: String, deletedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE categories SET deleted_at = ? WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, deletedAt)
      _stmt.bindText(2, categoryId)
      _stmt.step()
    }
    _connection.prepare("UPDATE subcategories SET deletedAt = ? WHERE categoryId = ? AND deletedAt IS NULL").use { _stmt ->
      _stmt.bindLong(1, deletedAt)
      _stmt.bindText(2, categoryId)
      _stmt.step()
    }
  }

  public override suspend fun softDeleteSubcategory(subcategoryId: String, deletedAt: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE subcategories SET deletedAt = ? WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, deletedAt)
      _stmt.bindText(2, subcategoryId)
      _stmt.step()
    }
  }

  /**
   * Columns are read by position 0 to 5, matching the select list, so any change to that list must
   * change these indexes too. The inner join keeps subcategories of deleted categories but drops
   * any whose category row is missing.
   */
  public override suspend fun allSubcategoriesForSnapshot(): List<SubcategorySnapshotSource> {
    val _sql: String = "SELECT s.id AS subcategoryId, s.name AS subcategoryName, s.monthlyBudget AS budget, s.deletedAt AS subcategoryDeletedAt, c.id AS categoryId, c.name AS categoryName FROM subcategories s JOIN categories c ON c.id = s.categoryId"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<SubcategorySnapshotSource> = mutableListOf()
        while (_stmt.step()) {
          val _tmpDeletedAt: Long?
          if (_stmt.isNull(3)) {
            _tmpDeletedAt = null
          } else {
            _tmpDeletedAt = _stmt.getLong(3)
          }
          _result.add(SubcategorySnapshotSource(_stmt.getText(0), _stmt.getText(1), _stmt.getDouble(2), _tmpDeletedAt, _stmt.getText(4), _stmt.getText(5)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private suspend fun __exists(_sql: String, _arg: String): Boolean = __int(_sql, _arg) != 0

  /**
   * Returns 0 when the statement yields no row. Otherwise it reads column 0 as a Long and narrows
   * it to Int.
   */
  private suspend fun __int(_sql: String, _arg: String): Int = performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, _arg)
      if (_stmt.step()) _stmt.getLong(0).toInt() else 0
    }
  }

  /** Every subcategory of the given categories, deleted ones included, grouped by category id. */
  private fun __fetchRelationshipsubcategories(_connection: SQLiteConnection, _ids: List<String>): Map<String, List<SubcategoryEntity>> {
    // Appends one ? per id, so three ids give IN (?,?,?). It then binds the ids in the same order,
    // starting at index 1.
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `id`,`categoryId`,`name`,`monthlyBudget`,`sortOrder`,`deletedAt` FROM `subcategories` WHERE `categoryId` IN (")
    appendPlaceholders(_stringBuilder, _ids.size)
    _stringBuilder.append(")")
    val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
    try {
      var _argIndex: Int = 1
      for (_item: String in _ids) {
        _stmt.bindText(_argIndex, _item)
        _argIndex++
      }
      val _result: MutableMap<String, MutableList<SubcategoryEntity>> = mutableMapOf()
      while (_stmt.step()) {
        val _tmpDeletedAt: Long?
        if (_stmt.isNull(5)) {
          _tmpDeletedAt = null
        } else {
          _tmpDeletedAt = _stmt.getLong(5)
        }
        val _item: SubcategoryEntity = SubcategoryEntity(_stmt.getText(0), _stmt.getText(1), _stmt.getText(2), _stmt.getDouble(3), _stmt.getLong(4).toInt(), _tmpDeletedAt)
        // getOrPut creates a category's list on its first subcategory, so categories without
        // subcategories get no key.
        _result.getOrPut(_item.categoryId) { mutableListOf() }.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /** Also used by the database's first-run seed, which has only a connection. */
    internal val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity> = object : EntityInsertAdapter<CategoryEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `categories` (`id`,`name`,`icon_key`,`sort_order`,`deleted_at`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.iconKey)
        // sortOrder is an Int stored as INTEGER. It is widened here and narrowed back with toInt
        // when read.
        statement.bindLong(4, entity.sortOrder.toLong())
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpDeletedAt)
        }
      }
    }

    internal val __insertAdapterOfSubcategoryEntity: EntityInsertAdapter<SubcategoryEntity> = object : EntityInsertAdapter<SubcategoryEntity>() {
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `subcategories` (`id`,`categoryId`,`name`,`monthlyBudget`,`sortOrder`,`deletedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SubcategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.categoryId)
        statement.bindText(3, entity.name)
        statement.bindDouble(4, entity.monthlyBudget)
        statement.bindLong(5, entity.sortOrder.toLong())
        val _tmpDeletedAt: Long? = entity.deletedAt
        if (_tmpDeletedAt == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpDeletedAt)
        }
      }
    }

    /**
     * No type converters are needed, because every property maps directly to TEXT, REAL or
     * INTEGER.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
