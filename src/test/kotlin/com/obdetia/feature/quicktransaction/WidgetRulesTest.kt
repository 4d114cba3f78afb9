/*
 * Checks the widget's pure rules without rendering anything: keypad edits in AmountInput, the
 * isSubmittable gate, and the string round trips of the category and account picker lists.
 */
package com.obdetia.feature.quicktransaction

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WidgetRulesTest {
    @Test
    fun amountInputCapsIntegerAndDecimalDigits() {
        // Seven integer digits plus "000" gives "12345670", so the integer part stops at eight
        // digits.
        assertEquals("12345670", AmountInput.digits("1234567", "000"))
        assertEquals("12345678.", AmountInput.dot("12345678"))
        assertEquals("12345678.9", AmountInput.digits("12345678.", "9"))
        // Decimals stop at two places: "0.0" plus "78" keeps only the 7.
        assertEquals("0.07", AmountInput.digits("0.0", "78"))
        assertEquals("0.", AmountInput.dot("0."))
        assertEquals("", AmountInput.backspace(""))
    }

    @Test
    fun onlyAPositiveAmountWithBothChoicesIsSubmittable() {
        assertTrue(isSubmittable("12.", "sub", "acc"))
        assertFalse(isSubmittable("0.", "sub", "acc"))
        assertFalse(isSubmittable("", "sub", "acc"))
        assertFalse(isSubmittable("5", null, "acc"))
        assertFalse(isSubmittable("5", "sub", null))
    }

    @Test
    fun pickerListsSurviveTheirCodecsWithSeparatorsStripped() {
        // The control characters inside names are expected to vanish on the round trip. A category
        // with no subcategories must survive it.
        val tree = listOf(PickerCategory("Fo\u0001od", listOf(PickerSubcategory("s\u00031", "Tea"))), PickerCategory("Empty", emptyList()))
        assertEquals(
            listOf(PickerCategory("Food", listOf(PickerSubcategory("s1", "Tea"))), PickerCategory("Empty", emptyList())),
            CategoryTreeCodec.decode(CategoryTreeCodec.encode(tree)),
        )
        val accounts = listOf(PickerAccount("a", "Wal\u0003let", "Cash"))
        assertEquals(listOf(PickerAccount("a", "Wallet", "Cash")), AccountListCodec.decode(AccountListCodec.encode(accounts)))
        // Input that cannot be decoded yields an empty list instead of an exception.
        assertEquals(emptyList<PickerAccount>(), AccountListCodec.decode("broken"))
    }
}
