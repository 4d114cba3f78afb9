package com.obdetia.feature.quicktransaction

/** Item id for the category picker list; subcategories carry no stable list id. */
internal class CategoryPickerKey(private val items: List<PickerSubcategory>) : (Int) -> Long {
    override fun invoke(index: Int): Long {
        // The lookup makes an out-of-range index throw, the same as the item renderer would.
        items[index]
        // Every index gets the same value, Glance's unspecified item id, so rows are not tracked
        // by id.
        return Long.MIN_VALUE
    }
}
