/*
 * Observes the view model's page-state and toast LiveData with this screen as owner, so updates
 * arrive only while it is started and stop once it is destroyed.
 */
package com.belvatia.activity.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.ui.base.BaseViewModel

/**
 * Shows the view model's page states and toasts on this screen.
 */
fun <V> V.bindViewModel(viewModel: BaseViewModel) where V : LifecycleOwner, V : BaseView {
    viewModel.pageState().observe(this, Observer {
        // Code 3 and any other value are ignored.
        when (it) {
            1 -> showContentLoading()
            2 -> showContent()
            4 -> showError()
            5 -> showNetworkUnavailable()
            6 -> showLoading()
            7 -> hideLoading()
        }
    })
    viewModel.toastLiveData().observe(this, Observer { toast(it) })
}
