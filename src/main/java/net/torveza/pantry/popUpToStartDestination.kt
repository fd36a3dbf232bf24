/*
 * Sets navigation options that pop back to the start destination, saving and restoring destination
 * state.
 */
package net.torveza.pantry

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

fun NavOptionsBuilder.popUpToStartDestination(navController: NavHostController) {
    popUpTo(navController.graph.findStartDestination().id) {
        saveState = true
    }
    // Prevents duplicate copies of an already-top destination.
    launchSingleTop = true
    restoreState = true
}
