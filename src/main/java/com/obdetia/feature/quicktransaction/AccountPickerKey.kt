package com.obdetia.feature.quicktransaction

/** Item id for the account picker list; accounts carry no stable list id. */
internal class AccountPickerKey(private val items: List<PickerAccount>) : (Int) -> Long {
    override fun invoke(index: Int): Long {
        // The lookup makes an out-of-range index throw, the same as the item renderer would.
        items[index]
        // Every index gets the same value, Glance's unspecified item id, so rows are not tracked
        // by id.
        return Long.MIN_VALUE
    }
}
