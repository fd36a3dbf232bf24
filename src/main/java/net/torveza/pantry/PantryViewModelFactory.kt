/*
 * Creates each screen view model with the one PantryRepository passed in, so all screens share the
 * same data source. create tests the requested class against each known view model in turn and
 * returns a new instance for the first match; any other class raises IllegalArgumentException.
 */
package net.torveza.pantry

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.dashboard.DashboardViewModel
import net.torveza.pantry.ui.expiring.ExpiringViewModel
import net.torveza.pantry.ui.locations.LocationViewModel
import net.torveza.pantry.ui.products.ProductsViewModel
import net.torveza.pantry.ui.scanner.ScannerViewModel
import net.torveza.pantry.ui.settings.SettingsViewModel

class PantryViewModelFactory(private val repository: PantryRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast holds because each branch builds the class it tested, which is
        // assignable to T.
        @Suppress("UNCHECKED_CAST")
        return when {
            modelClass.isAssignableFrom(DashboardViewModel::class.java) -> DashboardViewModel(repository)
            modelClass.isAssignableFrom(ScannerViewModel::class.java) -> ScannerViewModel(repository)
            modelClass.isAssignableFrom(LocationViewModel::class.java) -> LocationViewModel(repository)
            modelClass.isAssignableFrom(ProductsViewModel::class.java) -> ProductsViewModel(repository)
            modelClass.isAssignableFrom(ExpiringViewModel::class.java) -> ExpiringViewModel(repository)
            modelClass.isAssignableFrom(SettingsViewModel::class.java) -> SettingsViewModel(repository)
            else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        } as T
    }
}
