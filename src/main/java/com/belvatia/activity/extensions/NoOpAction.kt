/*
 * An Action that does nothing, used where completion is ignored.
 */
package com.belvatia.activity.extensions

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    @Throws(Exception::class)
    override fun run() {
    }
}
