/*
 * Zero-argument click callback that calls cancelDeleteLocation on the view model.
 */
package net.torveza.pantry.ui.locations

internal class CancelDeleteAction(
    private val viewModel: LocationViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancelDeleteLocation()
    }
}
