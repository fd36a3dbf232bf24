/*
 * Checks the offline outbox end to end. With the stub server stopped, repository writes are queued
 * instead of sent, and a sync worker run keeps them all. Once the server restarts, the drain
 * replays them in the order they were queued. A row tagged with another identity stays in the
 * outbox and is counted as foreign, while a write the server rejects is dropped and counted as
 * discarded.
 */
package net.torveza.pantry.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.StubServerRule
import net.torveza.pantry.data.local.PendingWriteEntity
import net.torveza.pantry.data.model.PortionBatchRequestDto
import net.torveza.pantry.data.model.ScanInRequestDto
import net.torveza.pantry.data.model.ScanOutRequestDto
import net.torveza.pantry.data.sync.DrainSummary
import net.torveza.pantry.data.sync.OutboxSyncWorker
import net.torveza.pantry.data.sync.QueuedOfflineException
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OutboxReplayTest {
    @get:Rule
    val stub = StubServerRule()

    private val app get() = ApplicationProvider.getApplicationContext<Context>() as PantryApplication

    @Test
    fun writesQueuedOfflineReplayInOrderForTheirIdentity() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        val repo = app.repository
        val butter = "7038010000041"
        stub.server.shutdown()
        // Each write fails on the closed port and is queued; the scan-out of an unknown code is
        // rejected for good once the server is back.
        val writes: List<suspend () -> Any> = listOf(
            { repo.scanIn(ScanInRequestDto(butter, locationId = 2, quantity = 2.0)) },
            { repo.scanOut(ScanOutRequestDto("0000000000000")) },
            { repo.scanOut(ScanOutRequestDto(butter)) },
            { repo.portionInventory(PortionBatchRequestDto(butter, locationId = 1, count = 2, portionQuantity = 0.5)) },
        )
        // The cast fails the test if a write succeeded (null) or failed with anything other than
        // QueuedOfflineException. pendingCount then rises by one for each queued write.
        val pending = writes.map { write -> runCatching { write() }.exceptionOrNull() as QueuedOfflineException }
        assertEquals(listOf(1, 2, 3, 4), pending.map { it.pendingCount })
        repo.outbox.enqueue(
            PendingWriteEntity(type = "SCAN_IN", clientOpId = "other", payloadJson = "{}", identity = "other pantry", createdAt = 0),
        )

        // While the server is down the drain stops at the first write and keeps every row.
        val worker = TestListenableWorkerBuilder<OutboxSyncWorker>(app).build()
        // doWork is called directly. Result.retry() means the drain stopped at the first
        // unreachable write and asks to be run again later.
        assertEquals(ListenableWorker.Result.retry(), worker.doWork())
        assertEquals(5, repo.outbox.pendingCountNow())

        stub.server.start()
        // Three writes are sent and the scan-out of the unknown code is discarded. The
        // other-pantry row is skipped and stays, so it is the one row left.
        assertEquals(DrainSummary(sent = 3, discarded = 1, foreign = 1), repo.drainPendingWrites())
        assertEquals(1, repo.outbox.pendingCountNow())
        // The scan-out only finds butter because the scan-in went first.
        assertEquals(
            listOf("scan_in" to 2.0, "scan_out" to -1.0, "scan_in" to 0.5, "scan_in" to 0.5),
            repo.getAuditLog(4).reversed().map { it.action to it.quantityChange },
        )
    }
}
