/*
 * Checks that the launch record for the app's channel reaches the server only once the main
 * looper's clock passes a 5000 ms mark. Idling 4900 ms leaves the count unchanged, and another 100
 * ms lets exactly one post arrive. The count is measured from its value before the test because
 * the server is shared by every test in the run.
 */
package com.belvatia.activity

import android.os.Looper
import com.belvatia.activity.utils.AppConfigs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchLogTest {

    @Test
    fun appStartPostsTheLaunchRecordOnceTheLocationRequestEndsWithout() {
        TestApp.useServer()
        val key = "launch:" + AppConfigs.CHANNEL
        val before = TestApp.server.count(key)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        // This real-time sleep gives a request started by background work time to land. Without
        // it, the unchanged count would prove nothing.
        Thread.sleep(300)
        assertEquals(before, TestApp.server.count(key)) // still locating
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        TestApp.waitUntil { TestApp.server.count(key) == before + 1 }
    }
}
