/*
 * Models the three per-location clicks as one sealed type, so a handler can match them
 * exhaustively with when and read id and name without casting.
 */
package net.torveza.pantry.ui.locations

/**
 * Clicks on a tree card. Each carries only the id and name of its location; the view model looks
 * the node up in the tree.
 */
sealed class LocationAction {
    abstract val id: Int
    abstract val name: String

    data class RenameClick(override val id: Int, override val name: String) : LocationAction()

    data class QrClick(override val id: Int, override val name: String) : LocationAction()

    data class DeleteClick(override val id: Int, override val name: String) : LocationAction()
}
