package com.belvatia.activity.data.db

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.entity.DaoMaster
import com.belvatia.activity.data.model.entity.DaoSession

/**
 * Opens the app's database on first use.
 */
object DaoManager {

    var daoSession: DaoSession? = null
        private set

    fun ensureDb(): DaoManager {
        if (daoSession == null) {
            val db = DaoMaster.OpenHelper(AppLike.getInstance(), "xxb.db").writableDb
            daoSession = DaoMaster(db).newSession()
        }
        return this
    }
}
