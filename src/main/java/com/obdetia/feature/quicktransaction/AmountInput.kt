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
        if (decimalPlaces >= 2) return current
        val integerDigits = if (!hasDot) current.length else dotIndex
        // The 8-digit integer cap applies only before a dot: "12345678" plus "9" is unchanged.
        if (!hasDot && integerDigits >= 8) return current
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
