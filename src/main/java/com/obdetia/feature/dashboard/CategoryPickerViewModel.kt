package com.obdetia.feature.dashboard

import androidx.lifecycle.ViewModel
import com.obdetia.core.database.CategoryRepository
import com.obdetia.core.model.Category
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel for the category picker; exposes the category list for the picker UI.
 */
class CategoryPickerViewModel : ViewModel() {

    /** All categories from the repository. */
    val categories: StateFlow<List<Category>> = CategoryRepository.getInstance().categories
}
