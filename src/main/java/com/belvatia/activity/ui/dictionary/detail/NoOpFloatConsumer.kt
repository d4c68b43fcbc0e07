/*
 * Ignores every Float value, for subscribers that only act on error or completion.
 */
package com.belvatia.activity.ui.dictionary.detail

import io.reactivex.functions.Consumer

object NoOpFloatConsumer : Consumer<Float> {

    override fun accept(t: Float) {

    }
}
