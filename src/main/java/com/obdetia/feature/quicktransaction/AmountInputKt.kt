package com.obdetia.feature.quicktransaction

/** Maximum digits allowed to the left of the decimal separator. */
private const val MAX_INTEGER_DIGITS = 8

/** Maximum digits to the right of the decimal separator (cents). */
private const val MAX_DECIMAL_DIGITS = 2

/**
 * Pure keypad logic for the Quick Transaction widget's numeric amount entry, one digit per call.
 * The keypad's "000" key needs [AmountInput.digits], which folds a whole digit string.
 *
 * `amountText` holds the exact character sequence the user typed for the
 * current amount (e.g. `"12."`, `"12.5"`, `"0.07"`).
 */
object SingleDigitAmountInput {

    /**
     * Appends [digit], or returns [current] unchanged if it would exceed the
     * integer/decimal digit limits.
     */
    fun digits(current: String, digit: String): String {
        // Anything other than exactly one digit character, such as "12" or "", throws
        // IllegalArgumentException.
        require(digit.length == 1 && digit[0].isDigit()) { "digit must be a single decimal digit" }
        val dotIndex = current.indexOf('.')
        if (dotIndex == -1) {
            // A lone "0" counts as zero integer digits, so it does not use up the limit. For
            // example, "12345678" has 8 digits and refuses a ninth.
            val integerDigits = if (current.startsWith("0") && current.length == 1) 0 else current.length
            return if (integerDigits >= MAX_INTEGER_DIGITS) current else current + digit
        }
        // These are the characters after the dot. For "12.5", dotIndex is 2 and length is 4,
        // giving one decimal digit, so one more is allowed.
        val decimalDigits = current.length - dotIndex - 1
        return if (decimalDigits >= MAX_DECIMAL_DIGITS) current else current + digit
    }

    /**
     * Appends the decimal separator, or returns [current] unchanged if the
     * amount already has one, or if it is blank.
     */
    fun dot(current: String): String = when {
        // A dot is refused on empty input, so a typed amount never starts with one.
        current.isEmpty() -> current
        '.' in current -> current
        else -> "$current."
    }

    /** Removes the last character, or returns [current] unchanged if already empty. */
    fun backspace(current: String): String = current.dropLast(1)

    /** The empty amount. */
    fun clear(): String = ""
}

/**
 * Whether the in-progress quick transaction can be submitted: the amount must
 * be positive and both a subcategory and an account must be chosen.
 *
 * [amountText] is the exact character sequence typed so far (see class docs):
 * blank or `"."` alone parse to no number and count as zero, so neither ever
 * enables Save.
 */
fun isSubmittable(
    amountText: String,
    subcategoryId: String?,
    accountId: String?,
): Boolean {
    // "12." parses as 12.0 once the trailing dot is removed. "" and "." both fail to parse and
    // fall back to 0.0.
    val value = amountText.removeSuffix(".").toDoubleOrNull() ?: 0.0
    return value > 0.0 && subcategoryId != null && accountId != null
}
