/*
 * Callbacks that an implementer receives for dismiss and retry actions.
 */
package com.belvatia.activity.ui.main.listener

interface MainActionListener {

    fun onDismiss()

    fun onRetry()
}
