/*
 * Callback that sets the shared expiration-date state to today plus six months, as yyyy-MM-dd
 * text.
 */
package net.torveza.pantry.ui.scanner.components

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ExpiryIn6Months(
    private val expirationDate: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Month-end days clamp, so Aug 31 becomes Feb 28 or 29.
        expirationDate.value = LocalDate.now().plusMonths(6).toString()
    }
}
