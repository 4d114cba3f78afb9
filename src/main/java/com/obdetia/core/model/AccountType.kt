/*
 * Lists the four account kinds, each with a human-readable label.
 */
package com.obdetia.core.model

enum class AccountType(val label: String) {
    CHECKING("Checking"),
    SAVINGS("Savings"),
    CREDIT_CARD("Credit Card"),
    CASH("Cash")
}
