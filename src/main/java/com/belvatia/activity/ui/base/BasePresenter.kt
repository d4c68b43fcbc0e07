/*
 * Presenter lifecycle hooks: every presenter must implement start, while stop and resume default
 * to doing nothing.
 */
package com.belvatia.activity.ui.base

interface BasePresenter {
    fun start()

    fun stop() {}

    fun resume() {}
}
