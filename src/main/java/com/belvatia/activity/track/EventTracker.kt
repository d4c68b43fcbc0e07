package com.belvatia.activity.track

import com.belvatia.activity.utils.AppLogger
import org.json.JSONObject

/**
 * Analytics: records each event with its properties (the latest ones are kept) and logs it;
 * there is no analytics service to send them to.
 */
object EventTracker {

    val events = mutableListOf<Pair<String, JSONObject?>>()

    fun track(event: String, properties: JSONObject? = null) {
        synchronized(events) {
            events.add(event to properties)
            if (events.size > 100) events.removeAt(0)
        }
        AppLogger.log("track $event ${properties ?: ""}")
    }
}
