package com.obdetia.core.database

import androidx.room.Embedded
import androidx.room.Relation

data class CategoryWithSubcategories(
    @Embedded
    val category: CategoryEntity,
    @Relation(parentColumn = "id", entityColumn = "category_id")
    val subcategories: List<SubcategoryEntity>,
)
