package net.torveza.pantry.ui.scanner

/** What a decoded scan payload refers to — see [ScanRouting.classify]. */
enum class ScanTarget { SETUP, LOCATION, BATCH, PRODUCT }
