/*
 * Fills the test connection button with a small spinner while a test runs, and with the localized
 * label otherwise. The choice is read from the shared settings state on each recomposition.
 */
package net.torveza.pantry.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R

/**
 * The rowScope parameter is not used; content is laid out by the calls below.
 */
class TestConnectionButtonContent(private val state: State<SettingsUiState>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // The spinner replaces the label instead of sitting beside it.
        if (state.value.isTestingConnection) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp)
            )
        } else {
            // The label comes from string resources, so it follows the device locale.
            Text(stringResource(R.string.settings_test_connection))
        }
    }
}
