/*
 * Builds the reserved category and its single subcategory from shared model constants; the
 * subcategory's categoryId is the category's id, so the category row must be stored first.
 */
package com.obdetia.core.database

import com.obdetia.core.model.CategoryIcon
import com.obdetia.core.model.SYSTEM_CATEGORY_ID
import com.obdetia.core.model.SYSTEM_CATEGORY_NAME
import com.obdetia.core.model.SYSTEM_SUBCATEGORY_ID
import com.obdetia.core.model.SYSTEM_SUBCATEGORY_NAME

/**
 * System-reserved entities.
 * Category zero = Account Balance, subcategory zero = Starting Balance.
 */
object SystemCategories {
    private const val CATEGORY_ZERO_ID = SYSTEM_CATEGORY_ID
    private const val SUBCATEGORY_ZERO_ID = SYSTEM_SUBCATEGORY_ID

    /**
     * Int.MAX_VALUE makes this category sort after any other under an ascending sortOrder.
     */
    fun categoryEntity(): CategoryEntity = CategoryEntity(
        id = CATEGORY_ZERO_ID,
        name = SYSTEM_CATEGORY_NAME,
        iconKey = CategoryIcon.AccountBalance.key,
        sortOrder = Int.MAX_VALUE
    )

    fun subcategoryEntity(): SubcategoryEntity = SubcategoryEntity(
        id = SUBCATEGORY_ZERO_ID,
        categoryId = CATEGORY_ZERO_ID,
        name = SYSTEM_SUBCATEGORY_NAME,
        monthlyBudget = 0.0,
        sortOrder = 0
    )
}
