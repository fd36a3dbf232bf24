/*
 * Holds all screen state for the product list in one ProductsUiState exposed as a read-only
 * StateFlow, and every action replaces it with a copy that changes only its own fields. The list
 * loads on creation and again after each debounced query change. Edits and Mealie food links go
 * through the repository, and the returned product replaces the entry with the same id in the
 * list. Any failure leaves the data as it was and sets snackbarMessage, which stays until
 * dismissSnackbar clears it.
 */
package net.torveza.pantry.ui.products

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.torveza.pantry.R
import net.torveza.pantry.data.model.MealieFoodDto
import net.torveza.pantry.data.model.ProductDto
import net.torveza.pantry.data.model.ProductUpdateDto
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.common.UiText

class ProductsViewModel(private val repository: PantryRepository) : ViewModel() {

    /**
     * Each write reads the current value and then sets a copy, so one action never wipes fields
     * that another action owns.
     */
    private val _uiState = MutableStateFlow(ProductsUiState())
    val uiState: StateFlow<ProductsUiState> = _uiState.asStateFlow()

    /**
     * Holds the pending debounce so that each new keystroke can cancel the one before it.
     */
    private var searchJob: Job? = null

    init {
        loadProducts()
    }

    fun setQuery(query: String) {
        _uiState.value = _uiState.value.copy(query = query)
        searchJob?.cancel()
        // Debounce: reload only after typing pauses.
        searchJob = viewModelScope.launch {
            // For example, typing "ri" and then "ric" within 300 ms cancels the first job, so only
            // one load runs, for "ric".
            delay(300)
            loadProducts()
        }
    }

    fun loadProducts() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                // An empty or whitespace-only query becomes null, so both ask for the unfiltered
                // list, and the check after the reply compares in the same form.
                val q = _uiState.value.query.trim().ifBlank { null }
                val products = repository.getProducts(q)
                // A cancelled debounce does not stop a load already started: a reply for a query
                // that has changed since is dropped, and the load for the current one fills the list.
                if (_uiState.value.query.trim().ifBlank { null } != q) return@launch
                _uiState.value = _uiState.value.copy(isLoading = false, products = products)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    snackbarMessage = UiText.res(R.string.products_error_load, e.localizedMessage ?: ""),
                )
            }
        }
    }

    fun startEditing(product: ProductDto) {
        _uiState.value = _uiState.value.copy(editing = product)
    }

    fun cancelEditing() {
        _uiState.value = _uiState.value.copy(editing = null)
    }

    fun saveProduct(productId: Int, update: ProductUpdateDto) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)
            try {
                val updated = repository.updateProduct(productId, update)
                // If the saved product is not in the current, possibly filtered, list, the list
                // stays unchanged.
                val list = _uiState.value.products.map { if (it.id == updated.id) updated else it }
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    products = list,
                    editing = null,
                    snackbarMessage = UiText.res(R.string.products_saved, updated.name),
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    snackbarMessage = UiText.res(R.string.products_error_save, e.localizedMessage ?: ""),
                )
            }
        }
    }

    fun openFoodPicker() {
        _uiState.value = _uiState.value.copy(showFoodPicker = true, foodQuery = "")
        // Foods are fetched only while the cached list is empty, so an empty reply leads to a new
        // fetch on the next open.
        if (_uiState.value.mealieFoods.isEmpty()) loadMealieFoods()
    }

    fun closeFoodPicker() {
        _uiState.value = _uiState.value.copy(showFoodPicker = false)
    }

    fun setFoodQuery(query: String) {
        _uiState.value = _uiState.value.copy(foodQuery = query)
    }

    private fun loadMealieFoods() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoadingFoods = true)
            try {
                val foods = repository.getMealieFoods()
                _uiState.value = _uiState.value.copy(isLoadingFoods = false, mealieFoods = foods)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoadingFoods = false,
                    snackbarMessage = UiText.res(R.string.products_error_mealie_load, e.localizedMessage ?: ""),
                )
            }
        }
    }

    fun linkFood(productId: Int, food: MealieFoodDto) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)
            try {
                // On success the editor stays open showing the updated product and the picker
                // closes; on failure both stay as they were.
                val updated = repository.linkProductToMealieFood(productId, food.id)
                val list = _uiState.value.products.map { if (it.id == updated.id) updated else it }
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    products = list,
                    editing = updated,
                    showFoodPicker = false,
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    snackbarMessage = UiText.res(R.string.products_error_mealie_link, e.localizedMessage ?: ""),
                )
            }
        }
    }

    /**
     * Because this goes through saveProduct, unlinking closes the editor and shows the saved
     * message, unlike linkFood.
     */
    fun unlinkFood(productId: Int) {
        // An empty food id clears the link.
        saveProduct(productId, ProductUpdateDto(mealieFoodId = ""))
    }

    fun dismissSnackbar() {
        _uiState.value = _uiState.value.copy(snackbarMessage = null)
    }
}
