/*
 * An eagerly created singleton whose release only logs whether eye protection is enabled; it
 * changes no setting and keeps no state.
 */
package com.belvatia.activity.eye

import android.content.Context
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.utils.AppLogger

/**
 * Eye-protection mode, whose settings (on/off, colour, intensity, dim) AppPrefStore keeps.
 */
class EyeProtectionHelper private constructor() {

    /**
     * The app is being left. No screen of this app draws the filter, so there is nothing to take
     * down; the settings stay for the next start.
     */
    fun release(context: Context) {
        AppLogger.log("eye protection released, enabled=${AppPrefStore.isEyeProtectionEnable()}")
    }

    companion object {
        /**
         * Built when the companion loads, so getInstance always returns this one object.
         */
        private val instance = EyeProtectionHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
