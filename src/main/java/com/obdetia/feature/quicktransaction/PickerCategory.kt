package com.obdetia.feature.quicktransaction

/** One top-level-category section in the widget's category picker. */
internal data class PickerCategory(val name: String, val subcategories: List<PickerSubcategory>)
