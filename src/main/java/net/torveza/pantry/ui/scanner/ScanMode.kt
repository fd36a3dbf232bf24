package net.torveza.pantry.ui.scanner

/** Direction of the scan loop: stocking in or taking out. */
enum class ScanMode {
    INVENTORY_IN,
    INVENTORY_OUT,
}
