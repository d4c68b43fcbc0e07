/*
 * Reports connectivity from ConnectivityManager's active network and the Wi-Fi radio state.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * True while the Wi-Fi radio is on, even with no network joined.
     */
    fun isWifiEnabled(context: Context): Boolean =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled

    /** "Mobile" while a mobile network is connected, else "None". */
    @Suppress("DEPRECATION")
    fun getMobileDataState(context: Context): String {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A connected Wi-Fi network also gives "None", since only TYPE_MOBILE counts.
        return if (info?.isConnected == true && info.type == ConnectivityManager.TYPE_MOBILE) "Mobile" else "None"
    }
}
