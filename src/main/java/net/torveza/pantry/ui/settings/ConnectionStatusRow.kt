/*
 * Shows the result of a connection test as one padded row: a 20 dp status icon, a 10 dp gap, then
 * the status message. Every part reads the shared SettingsUiState during composition, so a new
 * state value swaps the icon, tint and text together. Only isConnectionSuccess chooses between the
 * check mark in Green40 and the error mark in the theme's error color. connectionStatus supplies
 * only the text.
 */
package net.torveza.pantry.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.ui.common.asString
import net.torveza.pantry.ui.theme.Green40

/**
 * The State object is held instead of its value, so each read happens during composition and picks
 * up later updates.
 */
class ConnectionStatusRow(private val state: State<SettingsUiState>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Any false value shows the error mark, whatever the status text says.
            Icon(
                imageVector = if (state.value.isConnectionSuccess)
                    Icons.Default.CheckCircle
                else
                    Icons.Default.Error,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = if (state.value.isConnectionSuccess)
                    Green40
                else
                    MaterialTheme.colorScheme.error
            )

            // A fixed gap keeps the message clear of the icon.
            Spacer(modifier = Modifier.width(10.dp))

            // A null status renders as empty text while the icon still shows. The success color
            // repeats the icon tint.
            Text(
                text = state.value.connectionStatus?.asString() ?: "",
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
                color = if (state.value.isConnectionSuccess)
                    Green40
                else
                    MaterialTheme.colorScheme.error
            )
        }
    }
}
