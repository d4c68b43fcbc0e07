/*
 * toString returns msg, or "error" followed by the code when msg is null.
 */
package com.belvatia.activity.http.exception

/**
 * A failed request: the server's code and message, or a transport error (code -1).
 */
class ApiException(val code: Int, val msg: String?) : Exception(msg) {
    override fun toString() = msg ?: "error $code"
}
