/*
 * Holds the one DaoSession that the db helpers share, opening xxb.db on demand. ensureDb is
 * synchronized, so two threads cannot open it twice.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.entity.DaoMaster
import com.belvatia.activity.data.model.entity.DaoSession

/**
 * Opens the app's database on first use, and again if the Application is another one than the
 * one it was opened for (an app process has one Application, so in the app this opens it once).
 */
object DaoManager {

    var daoSession: DaoSession? = null
        private set

    private var application: AppLike? = null

    @Synchronized
    fun ensureDb(): DaoManager {
        // Compared by identity: a different AppLike instance reopens the database and replaces the
        // session.
        if (daoSession == null || application !== AppLike.getInstance()) {
            application = AppLike.getInstance()
            // writableDb runs DaoMaster.OpenHelper's onCreate or onUpgrade when the file is new or
            // older.
            val db = DaoMaster.OpenHelper(AppLike.getInstance(), "xxb.db").writableDb
            daoSession = DaoMaster(db).newSession()
        }
        return this
    }
}
