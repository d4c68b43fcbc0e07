/*
 * Keeps the signed-in session in a private SharedPreferences file and serves it through getters
 * that the rest of the app reaches via getInstance. Guest, login and register checks all come from
 * the one "uid" key, so an empty uid means a guest. saveUser writes the whole session, and logout
 * erases it. onCreate publishes the instance before anything else runs.
 */
package com.belvatia.activity

import android.app.Application
import android.content.Context
import com.belvatia.activity.http.repository.LaunchRepository
import com.belvatia.activity.utils.ActivityStack
import com.belvatia.activity.utils.AppConfigs
import com.belvatia.xxb.literacy.R
import com.tencent.mmkv.MMKV

/**
 * The Application. It holds the signed-in session (uid, name, avatar, vip flag and grade from the
 * server) in its own preferences; a guest has no uid.
 */
class AppLike : Application() {

    data class Session(val uid: String, val packageName: String)

    private val prefs by lazy { getSharedPreferences("xxb_session", Context.MODE_PRIVATE) }

    private var mainScreenAlive = false

    override fun onCreate() {
        super.onCreate()
        // Set first so that getInstance works for everything called later in this method. Before
        // onCreate runs, getInstance throws because app is still uninitialised.
        app = this
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(ActivityStack.getInstance())
        LaunchRepository.instance.reportSplashLaunch(!isGuest())
    }

    fun session() = Session(prefs.getString("uid", "") ?: "", packageName)

    fun getUserName(): String = prefs.getString("name", "") ?: ""

    fun getAvatar(): String = prefs.getString("avatar", "") ?: ""

    fun getAppName(): String = getString(R.string.app_name)

    fun getPackageChannel(): String? = AppConfigs.CHANNEL

    fun getAppVersion(): String? = packageManager.getPackageInfo(packageName, 0).versionName

    /**
     * An absent uid reads back as an empty string, so a fresh install and a logged-out user are
     * both guests.
     */
    fun isGuest() = session().uid.isEmpty()

    fun needLogin() = isGuest()

    fun isVip() = !isGuest() && prefs.getBoolean("vip", false)

    /** A user who signed in but has not chosen a grade yet. */
    fun isRegister() = !isGuest() && !hasUserGrade()

    fun hasUserGrade() = prefs.contains("grade")

    fun getUserGrade(): Int = prefs.getInt("grade", -1)

    /** A sign-in through a partner (TIO) account, which this build can't do: always false. */
    fun isTioLogin() = false

    fun getDefaultGrade(): Int = AppConfigs.defaultGrade()

    /** True while the main screen is alive. */
    fun setMainScreenAlive(alive: Boolean) {
        mainScreenAlive = alive
    }

    /**
     * Stores the session of a signed-in user; a grade below 1 leaves the grade unset.
     */
    fun saveUser(uid: String, name: String?, avatar: String?, vip: Boolean, grade: Int) {
        // The inner apply is Kotlin's scope function on the Editor, choosing put or remove; the
        // final apply() writes asynchronously. Example: grade 0 removes the key, so hasUserGrade
        // is false, getUserGrade gives -1 and isRegister is true.
        prefs.edit().putString("uid", uid).putString("name", name ?: "").putString("avatar", avatar ?: "")
            .putBoolean("vip", vip).apply { if (grade > 0) putInt("grade", grade) else remove("grade") }.apply()
    }

    fun logout() {
        // Clears every key, vip and grade included, so the next isGuest() is true.
        prefs.edit().clear().apply()
    }

    companion object {
        private lateinit var app: AppLike

        @JvmStatic
        fun getInstance(): AppLike = app
    }
}
