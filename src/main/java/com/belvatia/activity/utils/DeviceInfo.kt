package com.belvatia.activity.utils

import com.belvatia.activity.AppLike
import java.util.UUID

object DeviceInfo {
    /** A random id made on the first start, kept in the app's preferences and read once. */
    private val id by lazy {
        val prefs = AppLike.getInstance().getSharedPreferences("xxb_device", 0)
        prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }

    fun getDeviceId(): String = id
}
