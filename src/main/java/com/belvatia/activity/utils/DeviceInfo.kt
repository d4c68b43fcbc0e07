/*
 * Reads device facts: a random id that persists, the maker and model, and battery state taken from
 * the sticky battery broadcast without registering a receiver.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.belvatia.activity.AppLike
import java.util.UUID

object DeviceInfo {
    /** A random id made on the first start, kept in the app's preferences and read once. */
    private val id by lazy {
        val prefs = AppLike.getInstance().getSharedPreferences("xxb_device", Context.MODE_PRIVATE)
        // The first read finds nothing, so a new UUID is saved with apply; later processes read
        // the saved value, and lazy reads it once per process.
        prefs.getString("device_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
    }

    fun getDeviceId(): String = id

    /** The maker and model, as "manufacturer model". */
    fun getDeviceConfigString(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /** The battery's charge from 0 to 1 (0 when unknown). */
    fun getBatteryLevel(): Float {
        // Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent,
        // which may be null.
        val battery = AppLike.getInstance().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 0) ?: 0
        // Level over scale, for example 45 / 100 = 0.45; a scale of 0 or a missing intent gives 0
        // instead of dividing by zero.
        return if (scale > 0) battery!!.getIntExtra(BatteryManager.EXTRA_LEVEL, 0).toFloat() / scale else 0f
    }

    /** 1 while plugged in, else 0. */
    fun getBatteryCharge(): Int {
        val battery = AppLike.getInstance().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // EXTRA_PLUGGED is non-zero for any power source, whether AC, USB or wireless.
        return if ((battery?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0) 1 else 0
    }
}
