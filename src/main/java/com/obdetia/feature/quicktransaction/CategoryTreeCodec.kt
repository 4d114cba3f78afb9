package com.obdetia.feature.quicktransaction

import com.obdetia.core.model.Category
import com.obdetia.core.model.isSystem

/**
 * Serializes the category→subcategory tree into a single string using ASCII
 * control-character separators (`U+0001`/`U+0002`/`U+0003`).
 *
 * [sanitized] strips every character below `U+0020` from each field on encode,
 * so no separator can appear inside a field and corrupt the round-trip.
 */
internal object CategoryTreeCodec {

    private const val CategorySeparator = "\u0001"
    private const val SubcategorySeparator = "\u0002"
    private const val FieldSeparator = "\u0003"

    fun encode(tree: List<PickerCategory>): String = tree.joinToString(CategorySeparator) { category ->
        buildString {
            append(sanitized(category.name))
            append(FieldSeparator)
            append(
                category.subcategories.joinToString(SubcategorySeparator) { subcategory ->
                    sanitized(subcategory.id) + FieldSeparator + sanitized(subcategory.name)
                },
            )
        }
    }

    fun decode(raw: String): List<PickerCategory> {
        // An empty tree encodes to "", and this returns no categories for it.
        if (raw.isEmpty()) return emptyList()
        return raw.split(CategorySeparator).mapNotNull { entry ->
            val nameAndRest = entry.split(FieldSeparator, limit = 2)
            // An entry with no FieldSeparator is dropped rather than failing the whole decode.
            if (nameAndRest.size != 2) return@mapNotNull null
            val subcategoriesRaw = nameAndRest[1]
            // A category without subcategories encodes as its name plus a trailing FieldSeparator,
            // which decodes to an empty list here.
            val subcategories = subcategoriesRaw
                .takeIf { it.isNotEmpty() }
                ?.split(SubcategorySeparator)
                ?.mapNotNull { pair ->
                    val idAndName = pair.split(FieldSeparator, limit = 2)
                    if (idAndName.size != 2) null else PickerSubcategory(idAndName[0], idAndName[1])
                }
                .orEmpty()
            PickerCategory(name = nameAndRest[0], subcategories = subcategories)
        }
    }

    private fun sanitized(input: String): String = input.filter { it.code >= 0x20 }
}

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
