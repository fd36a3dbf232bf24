/*
 * Forwards each edited server URL to the view model's onServerUrlChange.
 */
package net.torveza.pantry.ui.settings

class ServerUrlChangeHandler(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(newUrl: String) {
        viewModel.onServerUrlChange(newUrl)
    }
}
