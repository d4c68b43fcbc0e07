/*
 * Ignores every error, so subscribers using it still supply an error handler.
 */
package com.belvatia.activity.extensions

import io.reactivex.functions.Consumer

internal object NoOpErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(t: Throwable) {
    }
}
