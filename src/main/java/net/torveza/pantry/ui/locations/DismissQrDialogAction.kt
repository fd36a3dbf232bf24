package net.torveza.pantry.ui.locations

/**
 * Makes the same dismissQrDialog call as DismissQrDialogButton's click.
 */
internal class DismissQrDialogAction(
    private val viewModel: LocationViewModel,
) : () -> Unit {
    // Close the QR code dialog.
    override fun invoke() = viewModel.dismissQrDialog()
}
