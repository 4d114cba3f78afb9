/*
 * Pairs each category row with the subcategory rows whose categoryId matches its id, then maps the
 * pair to the domain Category, with the icon resolved from its stored key and subcategories kept
 * in ascending sortOrder.
 */
package com.obdetia.core.database

import androidx.room.Embedded
import androidx.room.Relation
import com.obdetia.core.model.Category
import com.obdetia.core.model.CategoryIcon
import com.obdetia.core.model.Subcategory

/**
 * Room builds one instance per category row the query returns; a category with no matching
 * subcategories gets an empty list.
 */
data class CategoryWithSubcategories(
    @Embedded
    val category: CategoryEntity,
    @Relation(parentColumn = "id", entityColumn = "categoryId")
    val subcategories: List<SubcategoryEntity>,
)

/** The relation holds every subcategory of the category; only the active ones reach the model. */
fun CategoryWithSubcategories.toModel(): Category = Category(
    id = category.id,
    name = category.name,
    icon = CategoryIcon.fromKey(category.iconKey),
    subcategories = subcategories
        .filter { it.deletedAt == null }
        .sortedBy { it.sortOrder }
        .map { Subcategory(id = it.id, name = it.name, monthlyBudget = it.monthlyBudget) },
)
