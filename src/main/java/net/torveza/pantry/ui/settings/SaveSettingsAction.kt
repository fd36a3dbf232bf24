/*
 * Passes a save request straight to the view model's saveSettings.
 */
package net.torveza.pantry.ui.settings

class SaveSettingsAction(private val viewModel: SettingsViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveSettings()
    }
}
