/*
 * Fills a lazy list for the locations screen with an empty-state item first, then one tree card
 * for each entry of the current UI state's location tree, then a bottom spacer. Each card's
 * callbacks go back to the view model: drilling in calls selectLocation, while rename, QR and
 * delete each send an action carrying that location's id and name.
 */
package net.torveza.pantry.ui.locations

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LocationListContent(
    private val state: State<LocationUiState>,
    private val viewModel: LocationViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item { LocationEmptyState() }
        lazyColumn.items(state.value.locationTree) { loc ->
            LocationTreeCard(
                location = loc,
                onDrillClick = { viewModel.selectLocation(loc) },
                onRenameClick = {
                    viewModel.onAction(LocationAction.RenameClick(loc.id, loc.name))
                },
                onQrClick = {
                    viewModel.onAction(LocationAction.QrClick(loc.id, loc.name))
                },
                onDeleteClick = {
                    viewModel.onAction(LocationAction.DeleteClick(loc.id, loc.name))
                },
            )
        }
        lazyColumn.item { Spacer(Modifier.height(80.dp)) }
    }
}
