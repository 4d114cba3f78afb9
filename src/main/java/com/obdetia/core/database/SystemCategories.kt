package com.obdetia.core.database

import com.obdetia.core.model.CategoryIcon

/**
 * System-reserved entities.
 * Category zero = Account Balance, subcategory zero = Starting Balance.
 */
object SystemCategories {
    /**
     * Fixed IDs give every call the same primary keys.
     */
    private const val CATEGORY_ZERO_ID = "00000000-0000-7000-8000-000000000001"
    private const val SUBCATEGORY_ZERO_ID = "00000000-0000-7000-8000-000000000002"

    /**
     * Int.MAX_VALUE is the highest possible sortOrder, so no category can order after this one.
     */
    fun categoryEntity(): CategoryEntity = CategoryEntity(
        id = CATEGORY_ZERO_ID,
        name = "Account Balance",
        iconKey = CategoryIcon.AccountBalance.key,
        sortOrder = Int.MAX_VALUE
    )

    fun subcategoryEntity(): SubcategoryEntity = SubcategoryEntity(
        id = SUBCATEGORY_ZERO_ID,
        categoryId = CATEGORY_ZERO_ID,
        name = "Starting Balance",
        monthlyBudget = 0.0,
        sortOrder = 0
    )
}
