/*
 * Fixed ids, names and note text for one built-in category and subcategory.
 */
package com.obdetia.core.model

const val SYSTEM_CATEGORY_ID = "00000000-0000-7000-8000-000000000001"
const val SYSTEM_SUBCATEGORY_ID = "00000000-0000-7000-8000-000000000002"
const val SYSTEM_CATEGORY_NAME = "Account Balance"

const val SYSTEM_SUBCATEGORY_NAME = "Starting Balance"
const val INITIAL_BALANCE_NOTE = "[SYSTEM] Starting Balance"

/**
 * Matches on id alone; the name is never compared.
 */
val Category.isSystem: Boolean
    get() = id == SYSTEM_CATEGORY_ID
