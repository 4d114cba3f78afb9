package com.obdetia.feature.quicktransaction

/**
 * Pure reducers for the amount display string in the quick-transaction widget. No Android, no Glance.
 *
 * The rule set:
 * - [digit] — max 2 decimal places, at most 8 integer-part digits.
 * - [dot] — adds only a first `.`; a no-op if one already exists, and prefixes `0` when empty.
 * - [backspace] — drops one character; dropping the `.` itself leaves no dangling-trailing-dot state.
 * - [clear] — resets to empty.
 * - [digits] — folds [digit] over a whole string, and enforces the same caps by construction.
 */
internal object AmountInput {

    fun digit(current: String, digit: String): String {
        val dotIndex = current.indexOf('.')
        val hasDot = dotIndex >= 0
        val decimalPlaces = if (hasDot) current.length - dotIndex - 1 else 0
        // Two decimal places is the cap, so "3.14" plus "1" stays "3.14".
        if (decimalPlaces >= MAX_DECIMAL_DIGITS) return current
        val integerDigits = if (!hasDot) current.length else dotIndex
        // The 8-digit integer cap applies only before a dot: "12345678" plus "9" is unchanged.
        if (!hasDot && integerDigits >= MAX_INTEGER_DIGITS) return current
        return current + digit
    }

    fun digits(current: String, digits: String): String =
        digits.fold(current) { acc, c -> digit(acc, c.toString()) }

    fun clear(): String = ""

    fun dot(current: String): String = when {
        current.contains('.') -> current
        // An empty amount becomes "0." so the text never starts with a dot.
        current.isEmpty() -> "0."
        else -> "$current."
    }

    fun backspace(current: String): String {
        if (current.isEmpty()) return current
        val shortened = current.dropLast(1)
        // Removing the last decimal also removes the dot: "1.5" becomes "1", never "1.".
        return if (shortened.endsWith('.')) shortened.dropLast(1) else shortened
    }
}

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
