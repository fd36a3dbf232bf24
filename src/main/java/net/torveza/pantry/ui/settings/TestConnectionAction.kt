/*
 * Starts a connection test by calling the view model's testConnection.
 */
package net.torveza.pantry.ui.settings

class TestConnectionAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.testConnection()
    }
}
