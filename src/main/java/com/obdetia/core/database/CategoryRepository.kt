package com.obdetia.core.database

import android.content.Context
import com.obdetia.core.model.Category
import com.obdetia.core.model.CategoryIcon
import com.obdetia.core.model.SYSTEM_CATEGORY_ID
import com.obdetia.core.model.SYSTEM_SUBCATEGORY_ID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The data layer's façade over [CategoryDao] for the category/subcategory
 * management surface. The active category tree is exposed as a
 * [StateFlow] subscribed once in the repository's own [CoroutineScope].
 *
 * The seeded category `00000000-0000-7000-8000-000000000001` and the
 * seeded subcategory `00000000-0000-7000-8000-000000000002` are guarded;
 * the CRUD surface refuses the operation before it reaches the DAO.
 */
class CategoryRepository private constructor(private val dao: CategoryDao) {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. The scope is never
     * cancelled, so it lives as long as the singleton.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Active category tree, mapped from [CategoryWithSubcategories] to
     * [Category], shared eagerly.
     */
    val categories: StateFlow<List<Category>> = dao.observeActiveCategories()
        .map { relations -> relations.map { it.toModel() } }
        .stateIn(repositoryScope, SharingStarted.Eagerly, emptyList())

    // ----------------------------------------------------------- writes (CRUD)

    /**
     * Insert a new top-level category. Returns `false` (no row written) if
     * an active category of the trimmed [name] already exists. The new id
     * is a fresh UUIDv7; the icon is [CategoryIcon.Category]; `sort_order`
     * is appended after the current max.
     */
    suspend fun addCategory(name: String): Boolean {
        // Trimming before both the check and the insert makes " Food" and "Food" count as one
        // name.
        val trimmed = name.trim()
        if (dao.activeCategoryNameExists(trimmed)) return false
        // sort_order appends after the current maximum, so a max of 4 gives 5.
        dao.insertCategory(
            CategoryEntity(
                id = Uuid7.newId(),
                name = trimmed,
                iconKey = CategoryIcon.Category.key,
                sortOrder = dao.maxCategorySortOrder() + 1,
            ),
        )
        return true
    }

    /**
     * Insert a new subcategory under [categoryId]. Returns `false` if
     * [categoryId] is the seeded category, or if an active subcategory of
     * the trimmed [name] already exists.
     */
    suspend fun addSubcategory(
        categoryId: String,
        name: String,
        monthlyBudget: Double,
    ): Boolean {
        // The seeded category never gets children; this check runs before any DAO call.
        if (categoryId == SYSTEM_CATEGORY_ID) return false
        val trimmed = name.trim()
        // The name check takes no categoryId, so a subcategory name must be unique across all
        // categories.
        if (dao.activeSubcategoryNameExists(trimmed)) return false
        // Ordering is per parent: sort_order comes from the maximum within categoryId only.
        dao.insertSubcategory(
            SubcategoryEntity(
                id = Uuid7.newId(),
                categoryId = categoryId,
                name = trimmed,
                monthlyBudget = monthlyBudget,
                sortOrder = dao.maxSubcategorySortOrder(categoryId) + 1,
            ),
        )
        return true
    }

    /**
     * Update one subcategory's monthly budget. The seeded subcategory is
     * left unchanged.
     */
    suspend fun updateSubcategoryBudget(subcategoryId: String, monthlyBudget: Double) {
        // Unlike the add methods, this refusal is silent and reports nothing to the caller.
        if (subcategoryId == SYSTEM_SUBCATEGORY_ID) return
        dao.updateSubcategoryBudget(subcategoryId, monthlyBudget)
    }

    /**
     * Soft-delete a whole category tree. Refuses to delete the seeded
     * category.
     */
    suspend fun softDeleteCategory(categoryId: String) {
        if (categoryId == SYSTEM_CATEGORY_ID) return
        dao.softDeleteCategoryTree(categoryId)
    }

    /**
     * Soft-delete one subcategory. Refuses to delete the seeded
     * subcategory.
     */
    suspend fun softDeleteSubcategory(subcategoryId: String) {
        if (subcategoryId == SYSTEM_SUBCATEGORY_ID) return
        dao.softDeleteSubcategory(subcategoryId)
    }

    companion object {
        @Volatile
        private var instance: CategoryRepository? = null

        /**
         * Later calls are no-ops, so only the first context ever reaches the database.
         */
        fun init(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = CategoryRepository(
                            EvergreenDatabase.getInstance(context).categoryDao(),
                        )
                    }
                }
            }
        }

        /**
         * Throws IllegalStateException until init has run.
         */
        fun getInstance(): CategoryRepository =
            instance ?: error("CategoryRepository.init(context) must be called first")
    }
}
