/*
 * Wraps the pantry screen in the app's theme, passing the repository and activity through
 * unchanged.
 */
package net.torveza.pantry

import androidx.compose.runtime.Composable

import net.torveza.pantry.data.repository.PantryRepository
import net.torveza.pantry.ui.theme.MealiePantryTheme

@Composable
fun PantryApp(repository: PantryRepository, activity: MainActivity) {
    MealiePantryTheme {
        PantryScreen(repository = repository, activity = activity)
    }
}
