/*
 * Status-line tone; failed Mealie pushes and offline-queued writes get WARNING.
 */
package net.torveza.pantry.ui.scanner

enum class ScanStatusTone { SUCCESS, WARNING, ERROR }
