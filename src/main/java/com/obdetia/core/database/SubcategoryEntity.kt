/*
 * Room table of subcategories, each row belonging to one parent category with its own monthly
 * budget.
 */
package com.obdetia.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Hard-deleting a parent category deletes its subcategory rows too; setting deletedAt triggers no
 * cascade.
 */
@Entity(
    tableName = "subcategories",
    foreignKeys = [
        ForeignKey(
            entity = CategoryEntity::class,
            parentColumns = ["id"],
            childColumns = ["categoryId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("categoryId")]
)
data class SubcategoryEntity(
    @PrimaryKey val id: String,
    val categoryId: String,
    val name: String,
    val monthlyBudget: Double,
    val sortOrder: Int,
    /** Soft-delete timestamp; null while the subcategory is active. */
    val deletedAt: Long? = null
)
