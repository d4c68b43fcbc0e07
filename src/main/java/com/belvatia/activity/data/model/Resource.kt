/*
 * Wraps a request's outcome. Success is decided by the exception alone, so a success may still
 * carry a null value.
 */
package com.belvatia.activity.data.model

import com.belvatia.activity.http.exception.ApiException

/**
 * The outcome of a request: the value on success, else the exception.
 */
class Resource<T>(val value: T?, val exception: ApiException?) {
    val isSuccess: Boolean
        get() = exception == null
}
