/*
 * Forwards each edited API key string to the settings view model's onApiKeyChange.
 */
package net.torveza.pantry.ui.settings

class ApiKeyChangeHandler(private val viewModel: SettingsViewModel) : (String) -> Unit {
    override fun invoke(newKey: String) {
        viewModel.onApiKeyChange(newKey)
    }
}
