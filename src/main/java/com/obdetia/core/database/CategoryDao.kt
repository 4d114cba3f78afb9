package com.obdetia.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.obdetia.core.model.SYSTEM_CATEGORY_ID
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /** Active categories in sort order, each with all its subcategories (toModel drops deleted ones). */
    @Transaction
    @Query("SELECT * FROM categories WHERE deleted_at IS NULL ORDER BY sort_order")
    fun observeActiveCategories(): Flow<List<CategoryWithSubcategories>>

    @Query("SELECT EXISTS(SELECT 1 FROM categories WHERE name = :name AND deleted_at IS NULL)")
    suspend fun activeCategoryNameExists(name: String): Boolean

    @Insert
    suspend fun insertCategory(category: CategoryEntity)

    /** -1 when there are no categories; the system category, sorted last on purpose, is left out. */
    @Query("SELECT COALESCE(MAX(sort_order), -1) FROM categories WHERE id != :systemCategoryId")
    suspend fun maxCategorySortOrder(systemCategoryId: String = SYSTEM_CATEGORY_ID): Int

    @Query("SELECT EXISTS(SELECT 1 FROM subcategories WHERE name = :name AND deletedAt IS NULL)")
    suspend fun activeSubcategoryNameExists(name: String): Boolean

    @Insert
    suspend fun insertSubcategory(subcategory: SubcategoryEntity)

    @Query("SELECT COALESCE(MAX(sortOrder), -1) FROM subcategories WHERE categoryId = :categoryId")
    suspend fun maxSubcategorySortOrder(categoryId: String): Int

    @Query("UPDATE subcategories SET monthlyBudget = :monthlyBudget WHERE id = :subcategoryId")
    suspend fun updateSubcategoryBudget(subcategoryId: String, monthlyBudget: Double)

    /** Marks a category and its still-active subcategories deleted, in one transaction. */
    suspend fun softDeleteCategoryTree(categoryId: String, deletedAt: Long = System.currentTimeMillis())

    @Query("UPDATE subcategories SET deletedAt = :deletedAt WHERE id = :subcategoryId")
    suspend fun softDeleteSubcategory(subcategoryId: String, deletedAt: Long = System.currentTimeMillis())

    /** Every subcategory, deleted ones included, with its category's id and name. */
    @Query(
        "SELECT s.id AS subcategoryId, s.name AS subcategoryName, s.monthlyBudget AS budget, " +
            "s.deletedAt AS subcategoryDeletedAt, c.id AS categoryId, c.name AS categoryName " +
            "FROM subcategories s JOIN categories c ON c.id = s.categoryId"
    )
    suspend fun allSubcategoriesForSnapshot(): List<SubcategorySnapshotSource>
}
