package net.torveza.pantry.ui.scanner

import net.torveza.pantry.ui.common.UiText

/** A write-path failure's status message and tone. */
data class WriteFailureStatus(val message: UiText, val tone: ScanStatusTone)
