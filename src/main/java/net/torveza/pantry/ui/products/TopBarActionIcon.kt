package net.torveza.pantry.ui.products

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import net.torveza.pantry.R

// Icon of the top bar's reload button.
internal val TopBarActionIcon: @Composable () -> Unit = {
    Icon(
        Icons.Default.Refresh,
        contentDescription = stringResource(R.string.action_refresh),
    )
}
