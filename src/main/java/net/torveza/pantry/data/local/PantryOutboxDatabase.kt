/*
 * Room database over the single pending_writes table, reached through outboxDao.
 */
package net.torveza.pantry.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [PendingWriteEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class PantryOutboxDatabase : RoomDatabase() {
    abstract fun outboxDao(): OutboxDao

    companion object {
        /**
         * Each call makes a new instance on one file, and opening it after a schema downgrade
         * drops every queued write.
         */
        fun build(context: Context): PantryOutboxDatabase =
            Room
                .databaseBuilder(context, PantryOutboxDatabase::class.java, "pantry-outbox.db")
                .fallbackToDestructiveMigrationOnDowngrade()
                .build()
    }
}
