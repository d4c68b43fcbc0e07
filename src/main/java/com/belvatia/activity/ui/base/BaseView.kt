/*
 * The screen side that presenters drive. Each show call switches the whole page to one state, and
 * showLoading and hideLoading only toggle the overlay above it.
 */
package com.belvatia.activity.ui.base

/**
 * What a presenter may ask of its screen: the page states, the loading overlay and toasts.
 */
interface BaseView {
    fun showContent()
    fun showContentLoading()
    fun showEmpty()
    fun showError()
    fun showNetworkUnavailable()
    fun showLoading()
    fun hideLoading()
    /**
     * The message is nullable because callers pass server messages straight through, such as
     * it.msg or exception?.msg.
     */
    fun toast(msg: String?)
}
