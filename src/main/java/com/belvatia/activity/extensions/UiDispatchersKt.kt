package com.belvatia.activity.extensions

import com.belvatia.activity.ioDispatcher
import com.belvatia.activity.ioScope
import com.belvatia.activity.mainDispatcher
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

val BaseView.Io: CoroutineScope
    get() {
        var scope = this.ioScope
        when (this) {
            is BaseActivity -> scope = this.ioDispatcher
            is BaseFragment -> scope = this.ioDispatcher
        }
        return scope
    }

val BaseView.Main: CoroutineScope
    get() {
        var scope = MainScope()
        when (this) {
            is BaseActivity -> scope = this.mainDispatcher
            is BaseFragment -> scope = this.mainDispatcher
        }
        return scope
    }
