/*
 * Routes every one-click login gate to the SMS login screen through a single shared instance.
 */
package com.belvatia.activity.ui.login.onestep

import com.belvatia.activity.AppLike
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.utils.ActivityStack

/**
 * The app's wrapper of the carrier one-click sign-in. That sign-in can't be had here, so every
 * login gate is taken to the SMS login screen instead.
 */
class ShanyanLoginHelper private constructor() {

    /**
     * Opens LoginActivity over the top screen (from the application when there is none).
     * fragment tells whether the carrier's page would have opened over a fragment; both ways lead
     * to the same screen here. The loading the gate shows while the carrier answers is closed.
     */
    fun quickLogin(fragment: Boolean) {
        // The screen on top of the activity stack, which may be null when none is open.
        val top = ActivityStack.getInstance().topActivity()
        (top as? BaseActivity)?.hideLoading()
        // Without any activity, the application is used as the context.
        LoginActivity.launch(top ?: AppLike.getInstance())
    }

    companion object {
        /**
         * Created eagerly, so getInstance always returns this same object.
         */
        private val instance = ShanyanLoginHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
