package com.obdetia.feature.quicktransaction

/** Account entry shown in the widget's account picker. */
internal data class PickerAccount(val id: String, val name: String, val typeLabel: String)
