/*
 * Answers each location request with a failure on the main thread after a fixed delay. The
 * listener is read only when the delay ends, so whichever listener was set last hears it.
 */
package com.belvatia.activity

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The city of the device's location. The location provider is a device this app doesn't have
 * here, so a request gets no fix: when its timeout passes, the listener hears a failure with no
 * city, province or district.
 */
class LocationHelper {

    interface LocationListener {
        fun onLocationComplete(isSuccess: Boolean, city: String?, province: String?, district: String?)
    }

    private var listener: LocationListener? = null

    fun setLocationListener(listener: LocationListener) {
        this.listener = listener
    }

    /** Starts one location request with the default options. */
    fun startLocation(context: Context) {
        // Each call posts its own callback, with no way to cancel it, so two calls within 5000 ms
        // give two failures.
        Handler(Looper.getMainLooper()).postDelayed({
            listener?.onLocationComplete(false, null, null, null)
        }, TIMEOUT_MS)
    }

    companion object {
        const val TIMEOUT_MS = 5000L
    }
}
