package com.belvatia.activity.http.auth

import com.belvatia.activity.RxUtils
import com.belvatia.activity.utils.DeviceInfo
import com.belvatia.activity.utils.SyncTimeHelper

class TokenGenerator private constructor() {

    /**
     * The device id is read once, when the singleton is first created.
     */
    private val secret = DeviceInfo.getDeviceId()

    data class TokenPair(val key: String, val token: String)

    // The key is the synced time in seconds, the token is derived from the secret and that key
    fun createToken(): TokenPair {
        // Millis are truncated to whole seconds. For example, 12,345,678 ms gives the key "12345".
        val time = currentTimeSeconds()
        val sign = computeSignature(time)
        return TokenPair(time, sign)
    }

    private fun currentTimeSeconds(): String {
        return (SyncTimeHelper.getInstance().currentTimeMillis() / 1000).toString()
    }

    private fun computeSignature(time: String): String {
        // The secret and key are concatenated as strings before hashing.
        return RxUtils.hash(secret + time)
    }

    companion object {

        /**
         * Lazy with the default mode, so creation is synchronized and happens only once.
         */
        val instance: TokenGenerator by lazy { TokenGenerator() }
    }
}
