/*
 * Chooses the server's base URL for every request. It takes the debug host from AppPrefStore only
 * when its switch is on and the host is not empty, else DEFAULT_HOST.
 */
package com.belvatia.activity.config

import com.belvatia.activity.data.store.AppPrefStore

/**
 * The server's base URL, without a trailing slash: the debug host setting when it is enabled,
 * else the stand-in server on this machine.
 */
class HostConfig private constructor() {

    /**
     * trimEnd drops every trailing slash, so a debug host ending in "/" or "//" gives the same
     * base.
     */
    fun getHost(): String =
        if (AppPrefStore.isDebugHostEnable() && AppPrefStore.getDebugHost().isNotEmpty()) AppPrefStore.getDebugHost().trimEnd('/')
        else DEFAULT_HOST

    companion object {
        const val DEFAULT_HOST = "http://127.0.0.1:8360"

        val instance = HostConfig()
    }
}
