/*
 * Draws the icon inside the API key visibility button. It shows the crossed-out eye while the key
 * is visible and the open eye while it is hidden.
 */
package net.torveza.pantry.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ApiKeyVisibilityIcon(private val isApiKeyVisible: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading isApiKeyVisible.value here ties this call to the state, so a toggle redraws the
        // icon.
        Icon(
            if (isApiKeyVisible.value)
                Icons.Default.VisibilityOff
            else
                Icons.Default.Visibility,
            contentDescription = null
        )
    }
}
