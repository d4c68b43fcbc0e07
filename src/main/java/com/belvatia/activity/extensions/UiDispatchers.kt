/*
 * Coroutine scopes for a BaseView: activities and fragments use RxUtils.scopeOf, and any other
 * view gets a fresh scope that nothing here cancels.
 */
package com.belvatia.activity.extensions

import com.belvatia.activity.RxUtils
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.plus

val BaseView.Io: CoroutineScope
    get() {
        // Each read builds a new scope object; for a base screen the IO dispatcher replaces the
        // dispatcher of the RxUtils.scopeOf scope.
        var scope = CoroutineScope(Dispatchers.IO)
        when (this) {
            is BaseActivity -> scope = RxUtils.scopeOf(this) + Dispatchers.IO
            is BaseFragment -> scope = RxUtils.scopeOf(this) + Dispatchers.IO
        }
        return scope
    }

val BaseView.Main: CoroutineScope
    get() {
        var scope = MainScope()
        when (this) {
            is BaseActivity -> scope = RxUtils.scopeOf(this)
            is BaseFragment -> scope = RxUtils.scopeOf(this)
        }
        return scope
    }
