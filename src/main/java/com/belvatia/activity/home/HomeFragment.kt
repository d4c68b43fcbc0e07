/*
 * Shows an image dialog on the home screen whenever the view model reports a banner. The fragment
 * builds its view model through the factory and observes the banner on the view's lifecycle. It
 * asks for a load when the view is created and again each time the fragment becomes visible. While
 * its view exists, it also listens on the default event bus.
 */
package com.belvatia.activity.home

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.belvatia.activity.event.notify.LoginNotify
import com.belvatia.activity.extensions.bindViewModel
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.widget.dialog.HomeImageOperateDialog
import com.belvatia.xxb.literacy.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    private lateinit var viewModel: HomeFragmentViewModel

    private var dialog: HomeImageOperateDialog? = null

    override fun provideLayout() = R.layout.layout_home_fragment

    private fun setupViewModel() {
        // The provider keeps one view model per fragment, so the factory runs only the first time,
        // not on each view recreation.
        viewModel = ViewModelProvider(this, HomeFragmentViewModelFactory(this)).get(HomeFragmentViewModel::class.java)
        bindViewModel(viewModel)

        // Tying the observer to the view lifecycle drops it in onDestroyView, so old views don't
        // keep observers.
        viewModel.getBannerLiveData().observe(viewLifecycleOwner, Observer {
            it?.run {
                // Two loads can both deliver a banner; an open dialog blocks a second one from
                // stacking on it.
                if (this@HomeFragment.dialog?.isShowing == true) return@Observer
                // The host activity must be a BaseActivity, or this cast throws.
                dialog = HomeImageOperateDialog(activity as BaseActivity)
                dialog?.init(this)
                dialog?.setCanceledOnTouchOutside(false)
                dialog?.show()
            }
        })
        viewModel.loadHomeOneMinDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
        // This registration is undone in onDestroyView, so a recreated view registers again.
        EventBus.getDefault().register(this)
    }

    override fun onVisible() {
        super.onVisible()
        // Needs onViewCreated to have run first, since viewModel is lateinit and throws if it
        // isn't set.
        viewModel.loadHomeOneMinDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(loginNotify: LoginNotify) {
    }
}
