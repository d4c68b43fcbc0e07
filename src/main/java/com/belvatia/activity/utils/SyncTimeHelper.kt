/*
 * One shared instance keeps a start time per module type; startRecord and then stopRecord measure
 * the span and upload it, and both read currentTimeMillis as their clock.
 */
package com.belvatia.activity.utils

import com.belvatia.activity.AppLike
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.http.repository.BaseRepository
import com.belvatia.activity.web.api.LearnTimeApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * The clock that request tokens use, and the study time of each module type: a span runs from
 * startRecord to stopRecord and is then posted to the server.
 */
class SyncTimeHelper private constructor() {

    private val started = HashMap<Int, Long>()

    fun currentTimeMillis() = System.currentTimeMillis()

    fun startRecord(type: Int) {
        // Starting a type again replaces its earlier start time.
        started[type] = currentTimeMillis()
    }

    fun stopRecord(type: Int) {
        // A stop without a start does nothing, and removing the entry means a second stop sends
        // nothing again.
        val start = started.remove(type) ?: return
        val seconds = (currentTimeMillis() - start) / 1000
        // Whole seconds only: 2500 ms gives 2, and under one second nothing is sent.
        if (seconds <= 0) return
        val data = JSONArray().put(JSONObject().put("type", type).put("seconds", seconds)
            .put("date", DateUtils.now().toString("yyyy-MM-dd")))
        // A one-element array with type, seconds and today's date goes with the user's grade; a
        // failure is only logged.
        BaseRepository.createService(LearnTimeApi::class.java)
            .postUsingTime(AppLike.getInstance().getUserGrade(), data.toString())
            .applySchedulers().subscribe({}, { AppLogger.log("post_using_time: ${it.message}") })
    }

    companion object {
        private val instance = SyncTimeHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
