package net.torveza.pantry.ui.scanner.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import net.torveza.pantry.R

// Composable lambdas of the scan action bottom sheet, created once and shared.
object `ComposableSingletons$ScanActionBottomSheetKt` {

    /**
     * The cast only gives back the function type; the Int argument carries Compose's change flags.
     */
    @Suppress("UNCHECKED_CAST")
    internal
    /**
     * The key and the untracked flag stay fixed, so every composition reuses this one shared
     * instance. The wrapped INSTANCE captures no state.
     */
    val lambda_1: kotlin.jvm.functions.Function2<Composer, Int, Unit> =
        composableLambdaInstance(1259083127, false, `ComposableSingletons$ScanActionBottomSheetKt$1`.INSTANCE)
            as kotlin.jvm.functions.Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal
    val lambda_2: kotlin.jvm.functions.Function2<Composer, Int, Unit> =
        composableLambdaInstance(2019053870, false, `ComposableSingletons$ScanActionBottomSheetKt$2`.INSTANCE)
            as kotlin.jvm.functions.Function2<Composer, Int, Unit>

    @Suppress("UNCHECKED_CAST")
    internal
    val lambda_3: kotlin.jvm.functions.Function2<Composer, Int, Unit> =
        composableLambdaInstance(196299949, false, `ComposableSingletons$ScanActionBottomSheetKt$3`.INSTANCE)
            as kotlin.jvm.functions.Function2<Composer, Int, Unit>

    // Label of the portion button (OutlinedButton content).
    internal
    /**
     * The RowScope receiver matches the button's content slot. stringResource looks up the label
     * during composition, so it follows configuration changes.
     */
    val lambda_4: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.scan_sheet_portion_btn),
            fontWeight = FontWeight.SemiBold
        )
    }
}
