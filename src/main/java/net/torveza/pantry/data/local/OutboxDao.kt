package net.torveza.pantry.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OutboxDao {
    @Insert
    suspend fun insert(op: PendingWriteEntity): Long

    /**
     * Returns only 'toggle' rows, in seq order so replay keeps queue order; rows of other types
     * stay queued.
     */
    @Query("SELECT * FROM pending_writes WHERE identity = :identity AND type = 'toggle' ORDER BY seq ASC")
    suspend fun pendingTogglesForIdentity(identity: String): List<PendingWriteEntity>

    /** This identity's rows of every type, in seq order; the outbox queue replays these. */
    @Query("SELECT * FROM pending_writes WHERE identity = :identity ORDER BY seq ASC")
    suspend fun pendingOfEveryTypeForIdentity(identity: String): List<PendingWriteEntity>

    /**
     * Rows under other identities are never returned by pendingOfEveryTypeForIdentity.
     */
    @Query("SELECT COUNT(*) FROM pending_writes WHERE identity != :identity")
    suspend fun foreignPendingCount(identity: String): Int

    @Query("SELECT COUNT(*) FROM pending_writes")
    fun pendingCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM pending_writes")
    suspend fun pendingCountNow(): Int

    @Query("DELETE FROM pending_writes WHERE seq = :seq")
    suspend fun delete(seq: Long)

    // Fold rows queued without an identity (empty identity) into the current identity.
    @Query("UPDATE pending_writes SET identity = :identity WHERE identity = ''")
    suspend fun adoptLegacy(identity: String)
}
