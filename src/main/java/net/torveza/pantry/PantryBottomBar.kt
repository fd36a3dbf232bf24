package net.torveza.pantry

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavHostController

import net.torveza.pantry.ui.navigation.Screen

/**
 * One item per screen, in the order given. A tab pops back to the start destination before it
 * opens, so the tabs never pile up on the back stack.
 */
@Composable
fun PantryBottomBar(screens: List<Screen>, currentRoute: String?, navController: NavHostController) {
    NavigationBar {
        screens.forEach { screen ->
            NavigationBarItem(
                selected = currentRoute == screen.route,
                onClick = {
                    navController.navigate(screen.route) { popUpToStartDestination(navController) }
                },
                icon = { Icon(screen.icon, contentDescription = null) },
                label = { Text(stringResource(screen.titleRes), maxLines = 1, overflow = TextOverflow.Ellipsis) },
            )
        }
    }
}
