/*
 * Holds what the tests share: one lazily started StandInServer, the switch that points the app's
 * host setting at it, and a signIn that creates a server user and saves it in AppLike. It also
 * keeps a list of launched screens so closeScreens can end them, and a waitUntil that alternates
 * looper idles with short sleeps. useServer has to run before any screen starts, so that the first
 * requests go to the server. The object lives for the whole JVM, so the server and its data carry
 * over between tests.
 */
package com.belvatia.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The tests' one helper: the stand-in server (started once, on a free loopback port), the app's
 * host setting pointed at it, a signed-in user, and a bounded wait for background work.
 */
object TestApp {

    /**
     * Port 0 makes start take a free port from the system. The lazy delegate starts the server on
     * first use only, and the same instance serves every later test.
     */
    val server: StandInServer by lazy { StandInServer().apply { start(0) } }

    /** Points the app's host setting at the stand-in server, as a user's debug setting would. */
    fun useServer() {
        AppPrefStore.setDebugHost(server.url())
        AppPrefStore.setDebugHostEnable(true)
    }

    /** Signs a user of the stand-in server in, as the login screen would; returns the uid. */
    fun signIn(phone: String = "13800000001", name: String = "小明", grade: Int = 1): String {
        // The user is created on the server first, so the uid saved in AppLike exists there.
        val uid = server.createUser(phone, name)
        AppLike.getInstance().saveUser(uid, name, "", false, grade)
        return uid
    }

    /**
     * Controllers are kept so closeScreens can end each screen in lifecycle order. Screens built
     * directly with Robolectric are not in this list.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /** Starts a screen as Android would (created, started, resumed); closeScreens ends it. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { screens.add(it) }.setup().get()

    fun closeScreens() {
        // The list is cleared after the loop, so a second call does nothing.
        screens.forEach { it.pause().stop().destroy() }
        screens.clear()
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // idle runs every task already due on the main looper without moving its clock. Timed
            // tasks therefore need idleFor, as the tests use elsewhere.
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked before the clock, so it always gets at least one try, even
            // with a timeout of zero.
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            // The short sleep lets background threads finish and post their results for the next
            // idle.
            Thread.sleep(10)
        }
    }
}
