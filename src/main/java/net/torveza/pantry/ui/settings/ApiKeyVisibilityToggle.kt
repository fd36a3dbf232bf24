package net.torveza.pantry.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ApiKeyVisibilityToggle(private val isApiKeyVisible: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one click handler across recompositions, bound to the first state object
        // passed in. The icon is called from a lambda, as the compiler's bridge for a composable
        // class passed as the slot itself fails at run time.
        IconButton(
            onClick = remember { ToggleApiKeyVisibilityAction(isApiKeyVisible) },
            content = { ApiKeyVisibilityIcon(isApiKeyVisible)() }
        )
    }
}
