/*
 * Connects the settings UI to the category repository singleton. categories exposes the
 * repository's StateFlow directly, and each mutation is launched in viewModelScope, so pending
 * work is cancelled when the ViewModel is cleared. The two add operations report the repository's
 * Boolean result through onResult, while budget updates and deletions return nothing to the
 * caller.
 */
package com.obdetia.feature.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.model.Category
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CategoriesViewModel : ViewModel() {

    val categories: StateFlow<List<Category>> =
        CategoryRepository.getInstance().categories

    fun addCategory(name: String, onResult: (Boolean) -> Unit) {
        // onResult is called inside the coroutine only after the repository call finishes, and
        // viewModelScope runs it on the main dispatcher.
        viewModelScope.launch { onResult(
           CategoryRepository.getInstance().addCategory(name)
        ) }
    }

    fun addSubcategory(
        categoryId: String,
        name: String,
        monthlyBudget: Double,
        onResult: (Boolean) -> Unit
    ) {
        viewModelScope.launch { onResult(
            CategoryRepository.getInstance().addSubcategory(categoryId, name, monthlyBudget)
        ) }
    }

    /** Updates the monthly budget for an existing subcategory. */
    fun updateSubcategoryBudget(subcategoryId: String, monthlyBudget: Double) {
        viewModelScope.launch {
            CategoryRepository.getInstance().updateSubcategoryBudget(subcategoryId, monthlyBudget)
        }
    }

    fun deleteCategory(categoryId: String) {
        viewModelScope.launch {
            CategoryRepository.getInstance().softDeleteCategory(categoryId)
        }
    }

    fun deleteSubcategory(subcategoryId: String) {
        viewModelScope.launch {
            CategoryRepository.getInstance().softDeleteSubcategory(subcategoryId)
        }
    }
}
