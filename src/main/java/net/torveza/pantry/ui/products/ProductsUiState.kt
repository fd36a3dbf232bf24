/*
 * State for the products list, edit form and food picker. The defaults describe the first load:
 * loading is true, the query and lists are empty, and nothing is being edited or saved.
 */
package net.torveza.pantry.ui.products

import net.torveza.pantry.data.model.MealieFoodDto
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.ui.common.UiText

data class ProductsUiState(
    val isLoading: Boolean = true,
    val query: String = "",
    val products: List<ProductDto> = emptyList(),
    val editing: ProductDto? = null,
    val isSaving: Boolean = false,
    val snackbarMessage: UiText? = null,
    val mealieFoods: List<MealieFoodDto> = emptyList(),
    val isLoadingFoods: Boolean = false,
    val foodQuery: String = "",
    val showFoodPicker: Boolean = false,
)
