/*
 * Launches one activity the way a user would, after pointing the app's host setting at the test
 * server. The activity is the launcher one unless a system property names another. It adds string
 * extras parsed from another property, runs the main looper for three seconds of wall time, and
 * then prints every shown text and saves a screenshot. It is meant to be run on its own, to look
 * at a screen, rather than as a check.
 */
package com.belvatia.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a phone would, with the stand-in server up and the host setting pointed at
 * it: the manifest's LAUNCHER activity, or the one named by -Dstart.activity (with string extras
 * from -Dstart.extras=key=value,key2=value2, where {host} stands for the server). Prints the visible
 * text and saves a screenshot under build/app/target/screenshots.
 * Run: mvn -B -q verify -Dtest=RunApp [-Dstart.activity=...] [-Dstart.extras=...]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun start() {
        TestApp.useServer()
        println("stand-in server: ${TestApp.server.url()}")
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("start.activity")
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the run then stops with error.
        val intent = if (name.isNullOrEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no LAUNCHER activity in the manifest") else Intent().setClassName(app, name)
        // Pairs are split on commas, and items without '=' are dropped. The key is the part before
        // the first '=' and the value is everything after it, so a value may contain '=' but not
        // ','. For example, "url={host}/a" puts the server URL followed by "/a" under "url".
        System.getProperty("start.extras").orEmpty().split(',').filter { '=' in it }
            .forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=').replace("{host}", TestApp.server.url())) }
        // asSubclass throws if the named class is not an Activity.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // The condition turns true after three seconds, which is below waitUntil's default of ten,
        // so this wait idles the looper and lets responses arrive without ever timing out.
        val end = System.currentTimeMillis() + 3000
        TestApp.waitUntil { System.currentTimeMillis() > end }
        println("Started ${cls.name}; visible text:")
        printText(activity.window.decorView)
        println("screenshot: ${Screenshots.save(activity, cls.simpleName + ".png").absolutePath}")
    }

    /**
     * Returns at once for any view that is not shown, so no part of a hidden subtree is printed.
     */
    private fun printText(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printText(view.getChildAt(it)) }
    }
}
