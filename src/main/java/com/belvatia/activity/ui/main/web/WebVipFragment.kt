/*
 * The VIP tab. A JavaScript-enabled WebView loads the URL passed to newInstance, and every load
 * sends the current session uid as a header. The page is reloaded each time the tab is shown, and
 * the WebView is destroyed together with the fragment's view.
 */
package com.belvatia.activity.ui.main.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebViewClient
import com.belvatia.activity.AppLike
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.fragment_web_vip.*

/**
 * The VIP tab: the server's VIP-centre page, which tells the member state of the user it is
 * loaded for (the uid header).
 */
class WebVipFragment : BaseFragment() {

    override fun provideLayout() = R.layout.fragment_web_vip

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vip_web_view.settings.javaScriptEnabled = true
        // Having a WebViewClient set keeps navigation from the VIP page inside this WebView.
        vip_web_view.webViewClient = WebViewClient()
    }

    /** Loaded each time the tab is shown, so a login or a payment meanwhile shows. */
    override fun onVisible() {
        // The uid header is read at load time, so after a login or logout the next showing loads
        // as the new user. A missing URL argument loads "".
        vip_web_view.loadUrl(arguments?.getString(ARG_URL) ?: "", mapOf("uid" to AppLike.getInstance().session().uid))
    }

    override fun onDestroyView() {
        // Destroyed with the view, not the fragment, because the WebView belongs to the view that
        // is going away.
        vip_web_view.destroy()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_URL = "url"

        /**
         * The URL travels in the arguments bundle, so it is still there when the system re-creates
         * the fragment.
         */
        fun newInstance(url: String) = WebVipFragment().apply { arguments = Bundle().apply { putString(ARG_URL, url) } }
    }
}
