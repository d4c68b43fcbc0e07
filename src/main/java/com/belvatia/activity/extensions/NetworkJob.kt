/*
 * When the application context reports no network, runs the action and then cancels this job;
 * otherwise does nothing.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.NetworkUtils

import kotlinx.coroutines.Job

fun Job.cancelWhenNetworkNotConnected(action: () -> Unit) {
    if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
        action()
        this.cancel()
    }
}
