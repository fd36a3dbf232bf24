/*
 * Maps a staging item to its integer id.
 */
package net.torveza.pantry.ui.staging

import net.torveza.pantry.data.model.StagingItemDto

internal object StagingItemIdSelector : (StagingItemDto) -> Int {
    override fun invoke(item: StagingItemDto) = item.id
}
