package com.obdetia.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.obdetia.core.model.DEFAULT_CATEGORY_ICON_KEY

/**
 * A top-level category. A non-null [deletedAt] marks the row as
 * soft-deleted.
 */
@Entity(
    tableName = "categories",
    indices = [Index(value = ["name"], unique = true)],
)
/**
 * The unique index on name covers active rows only (EvergreenDatabase_Impl creates it with
 * WHERE deleted_at IS NULL), so the name of a deleted category can be used again.
 */
data class CategoryEntity(
    @PrimaryKey
    val id: String,
    val name: String,
    @ColumnInfo(name = "icon_key", defaultValue = DEFAULT_CATEGORY_ICON_KEY)
    val iconKey: String = DEFAULT_CATEGORY_ICON_KEY,
    @ColumnInfo(name = "sort_order")
    val sortOrder: Int,
    @ColumnInfo(name = "deleted_at")
    val deletedAt: Long? = null,
)
