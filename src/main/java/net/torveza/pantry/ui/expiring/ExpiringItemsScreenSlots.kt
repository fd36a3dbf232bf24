package net.torveza.pantry.ui.expiring

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import net.torveza.pantry.R

/** Stateless composable lambdas shared by the Expiring Items screen. */
internal object ExpiringItemsScreenSlots {

    /** Top bar title. */
    val topBarTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.expiring_topbar_title),
            fontWeight = FontWeight.Bold,
        )
    }

    /** Refresh action icon. */
    val refreshIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            contentDescription = stringResource(R.string.action_refresh),
        )
    }

    /** "Add to shopping list" icon, tinted with the primary color. */
    val addToShoppingListIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.AddShoppingCart,
            contentDescription = stringResource(R.string.expiring_add_shopping_list),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /** Bottom spacer at the end of the list. */
    val listEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(80.dp))
    }
}
