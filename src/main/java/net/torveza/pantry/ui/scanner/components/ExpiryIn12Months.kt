/*
 * Callback that sets the shared expiration-date state to today plus twelve months, as yyyy-MM-dd
 * text.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ExpiryIn12Months(
    private val expirationDate: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Month-end days clamp, so Feb 29 becomes Feb 28 next year.
        expirationDate.value = LocalDate.now().plusMonths(12).toString()
    }
}
