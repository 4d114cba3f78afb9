package com.obdetia.feature.quicktransaction

/** Subcategory entry shown under its category in the widget's category picker. */
internal data class PickerSubcategory(val id: String, val name: String)
