package net.torveza.pantry.ui.settings

class ToggleApiKeyVisibilityAction(private val isApiKeyVisible: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Writing the shared state recomposes every composable that reads it.
        isApiKeyVisible.value = !isApiKeyVisible.value
    }
}
