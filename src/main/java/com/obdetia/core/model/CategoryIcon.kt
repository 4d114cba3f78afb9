/*
 * Maps stored string keys to icon entries so that icons can be saved as text and restored.
 */
package com.obdetia.core.model

/**
 * Same key as the Category entry, so fromKey resolves it to that entry.
 */
const val DEFAULT_CATEGORY_ICON_KEY: String = "category"

enum class CategoryIcon(val key: String) {
    Home("home"),
    Bolt("bolt"),
    Restaurant("restaurant"),
    DirectionsCar("directions_car"),
    HealthAndSafety("health_and_safety"),
    Person("person"),
    Pets("pets"),
    Flight("flight"),
    CardGiftcard("card_giftcard"),
    Movie("movie"),
    AccountBalance("account_balance"),
    Category("category");

    companion object {
        // Unknown or missing keys fall back to the generic category icon.
        fun fromKey(key: String?): CategoryIcon {
            // Linear search over entries; a null key matches no entry.
            return entries.find { it.key == key } ?: Category
        }
    }
}
