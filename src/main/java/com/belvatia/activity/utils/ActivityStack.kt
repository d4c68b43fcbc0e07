/*
 * Tracks the activities that are alive through lifecycle callbacks: each is added when created and
 * removed when destroyed, so the list holds those created but not yet destroyed. One shared
 * instance, reached through getInstance, serves the whole app.
 */
package com.belvatia.activity.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The activities alive now, in the order they were created; AppLike registers it.
 */
class ActivityStack private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * In creation order, so the last entry is the newest.
     */
    private val activities = mutableListOf<Activity>()

    /**
     * The class must match exactly, so subclasses of keep are finished too. Finished activities
     * stay in the list until their onActivityDestroyed removes them.
     */
    fun finishAllExcept(keep: Class<out Activity>) {
        activities.filter { it.javaClass != keep }.forEach { it.finish() }
    }

    /** The screen on top: the latest created that is not finishing, or null. */
    fun topActivity(): Activity? = activities.lastOrNull { !it.isFinishing }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * The other lifecycle events change nothing.
     */
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance() = instance
    }
}
