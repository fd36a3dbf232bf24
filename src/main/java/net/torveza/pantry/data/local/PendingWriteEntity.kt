/*
 * One queued write row, where Room assigns seq on insert and seq order is the replay order.
 */
package net.torveza.pantry.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_writes")
data class PendingWriteEntity(
    @PrimaryKey(autoGenerate = true) val seq: Long = 0,
    val type: String,
    val clientOpId: String,
    val payloadJson: String,
    val identity: String,
    val createdAt: Long,
)
