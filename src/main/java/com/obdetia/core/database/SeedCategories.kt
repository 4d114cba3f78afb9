/*
 * Holds the default categories as (name, icon, subcategory names) triples and turns them into
 * CategoryEntity and SubcategoryEntity rows. entities() mints a fresh id for each category, uses
 * the category's list position as its sortOrder and gives every one of its subcategories that id
 * as categoryId.
 */
package com.obdetia.core.database

import com.obdetia.core.model.CategoryIcon

/**
 * First-run seed data: the default categories with their icons and their
 * subcategory names.
 */
public object SeedCategories {
    /**
     * List order becomes sortOrder, from Housing at 0 to Other at 9, and each inner list's order
     * becomes the subcategories' sortOrder.
     */
    public val seed: List<Triple<String, CategoryIcon, List<String>>> = listOf(
        Triple("Housing", CategoryIcon.Home, listOf("Rent", "Mortgage")),
        Triple(
            "Utilities",
            CategoryIcon.Bolt,
            listOf("Electricity", "Gas", "Water", "Internet", "Cable", "Phone"),
        ),
        Triple(
            "Food",
            CategoryIcon.Restaurant,
            listOf("Groceries", "Restaurants", "Takeout", "Coffee", "Snacks"),
        ),
        Triple(
            "Transportation",
            CategoryIcon.DirectionsCar,
            listOf(
                "Car Payment", "Gas (Fuel)", "Public Transit", "Rideshare",
                "Maintenance & Repairs", "Auto Insurance",
            ),
        ),
        Triple(
            "Health",
            CategoryIcon.HealthAndSafety,
            listOf(
                "Health Insurance", "Doctor", "Dental", "Vision", "Medications", "Fitness",
            ),
        ),
        Triple(
            "Personal & Lifestyle",
            CategoryIcon.Person,
            listOf("Clothing", "Personal Care", "Entertainment", "Hobbies", "Subscriptions"),
        ),
        Triple(
            "Family & Pets",
            CategoryIcon.Pets,
            listOf("Childcare", "Kids' Expenses", "Pet Care"),
        ),
        Triple("Travel", CategoryIcon.Flight, listOf("Flights", "Hotels")),
        Triple("Gifts & Donations", CategoryIcon.CardGiftcard, listOf("Gifts", "Charity")),
        Triple("Other", CategoryIcon.Category, listOf("Fees & Charges", "Miscellaneous")),
    )

    /**
     * Every call mints new ids through Uuid7.newId, so two calls give two unrelated sets; each set
     * holds 10 categories and 39 subcategories.
     */
    public fun entities(): Pair<List<CategoryEntity>, List<SubcategoryEntity>> {
        val categories = mutableListOf<CategoryEntity>()
        val subcategories = mutableListOf<SubcategoryEntity>()
        seed.forEachIndexed { ci, (name, icon, subs) ->
            val catId = Uuid7.newId()
            categories += CategoryEntity(
                id = catId,
                name = name,
                iconKey = icon.key,
                sortOrder = ci,
            )
            // si restarts at 0 for each category. Every subcategory starts with monthlyBudget 0.0.
            subs.forEachIndexed { si, subName ->
                subcategories += SubcategoryEntity(
                    id = Uuid7.newId(),
                    categoryId = catId,
                    name = subName,
                    monthlyBudget = 0.0,
                    sortOrder = si,
                )
            }
        }
        // Categories come first in the pair and subcategories second.
        return categories to subcategories
    }
}
