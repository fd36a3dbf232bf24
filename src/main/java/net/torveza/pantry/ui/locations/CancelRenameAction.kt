/*
 * Zero-argument callback that calls cancelRenaming on the view model when invoked.
 */
package net.torveza.pantry.ui.locations

internal class CancelRenameAction(
    private val viewModel: LocationViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancelRenaming()
    }
}
