package com.obdetia.feature.quicktransaction

import com.obdetia.core.model.Category
import com.obdetia.core.model.isSystem

/**
 * Converts the app category tree into the widget's picker representation,
 * excluding system categories.
 */
internal fun List<Category>.toPickerTree(): List<PickerCategory> = filterNot { it.isSystem }
    .map { category ->
        PickerCategory(
            name = category.name,
            subcategories = category.subcategories.map { PickerSubcategory(it.id, it.name) },
        )
    }
