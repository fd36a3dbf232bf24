/*
 * Dismiss callback that calls the same cancelDeleteLocation as CancelDeleteAction.
 */
package net.torveza.pantry.ui.locations

internal class DismissDeleteAction(
    private val viewModel: LocationViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.cancelDeleteLocation()
    }
}
