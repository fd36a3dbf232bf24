/*
 * Runs the expiry digest worker directly and checks what it leaves behind: one notification, the
 * Intent its tap opens, and the digest work queued under a unique name. The application's
 * repository holds the settings the worker reads. The test WorkManager has to be in place before
 * notifications are enabled, because enabling them already queues a digest. A second test pins how
 * a stored day count becomes the threshold.
 */
package net.torveza.pantry.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import net.torveza.pantry.MainActivity
import net.torveza.pantry.PantryApplication
import net.torveza.pantry.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExpiryDigestTest {
    @get:Rule
    val stub = StubServerRule()

    private val app get() = ApplicationProvider.getApplicationContext<Context>() as PantryApplication

    @Test
    fun digestPostsItemsWithinTheThresholdAndOpensTheExpiringScreen() = runBlocking {
        // This must run before setExpiryNotificationsEnabled, which enqueues the first digest
        // under EXPIRY_DIGEST_WORK.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.repository.setExpiryNotificationsEnabled(true)
        // Milk expires in 2 days and oats in 20; the beef's 90 days are past the threshold.
        app.repository.setExpiryNotificationDays(30)

        // doWork is called on a built worker rather than through WorkManager scheduling. Its
        // result and side effects can then be checked as soon as it returns.
        val result = TestListenableWorkerBuilder<ExpiryDigestWorker>(app).build().doWork()

        assertEquals(ListenableWorker.Result.success(), result)
        // single() fails on zero or several notifications. The digest is one notification that
        // lists every item within the threshold.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(EXPIRY_CHANNEL_ID, posted.channelId)
        assertEquals("2 items expire soon", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Whole milk, Oat flakes", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // savedIntent is the Intent wrapped by the notification's PendingIntent.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertTrue(isExpiringDeepLink(tap.dataString!!))
        // The digest queued on enabling, and the next one this run chained behind it.
        assertEquals(2, WorkManager.getInstance(app).getWorkInfosForUniqueWork(EXPIRY_DIGEST_WORK).get().size)
    }

    @Test
    fun thresholdIsTheStoredDaysOrTheDefaultWithinTheOfferedRange() {
        // The cases show the rule: null gives the default 3, and stored values are clamped to
        // 1..30, so 0 becomes 1 and 365 becomes 30.
        assertEquals(3, expiryThresholdDays(null))
        assertEquals(14, expiryThresholdDays(14))
        assertEquals(1, expiryThresholdDays(0))
        assertEquals(30, expiryThresholdDays(365))
    }
}
