package com.belvatia.activity

import android.os.Looper
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.server.StandInServer
import org.robolectric.Shadows.shadowOf

/**
 * The tests' one helper: the stand-in server (started once, on a free loopback port), the app's
 * host setting pointed at it, a signed-in user, and a bounded wait for background work.
 */
object TestApp {

    val server: StandInServer by lazy { StandInServer().apply { start(0) } }

    /** Points the app's host setting at the stand-in server, as a user's debug setting would. */
    fun useServer() {
        AppPrefStore.setDebugHost(server.url())
        AppPrefStore.setDebugHostEnable(true)
    }

    /** Signs a user of the stand-in server in, as the login screen would; returns the uid. */
    fun signIn(phone: String = "13800000001", name: String = "小明", grade: Int = 1): String {
        val uid = server.createUser(phone, name)
        AppLike.getInstance().saveUser(uid, name, "", false, grade)
        return uid
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }
}
