/*
 * Shows one URL in a JavaScript-enabled WebView. start puts the URL and an optional title into the
 * intent, and onCreate reads them back. The toolbar uses the given title, or else the title the
 * page reports once loaded. Back steps through the page history before the screen closes, and the
 * WebView is destroyed along with the activity.
 */
package com.belvatia.activity.ui.browser

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_browser.*

/**
 * A web page under a title bar: the given title, else the page's own.
 */
class BrowserActivity : BaseActivity() {

    override fun provideLayout() = R.layout.activity_browser

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Captured once here, so the page-title callback below always compares against the
        // caller's title, never against the toolbar's current text.
        val title = intent.getStringExtra(EXTRA_TITLE)
        setToolbarTitle(title)
        web_view.settings.javaScriptEnabled = true
        // Having a WebViewClient set keeps link navigation inside this WebView instead of handing
        // it to an outside browser.
        web_view.webViewClient = WebViewClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, pageTitle: String?) {
                // A title given by the caller is never replaced. Only a null or empty one lets the
                // page's titles through, each newer one overwriting the last.
                if (title.isNullOrEmpty()) setToolbarTitle(pageTitle)
            }
        }
        // A missing URL extra loads the empty string.
        web_view.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onClickBack() {
        if (web_view.canGoBack()) web_view.goBack() else finish()
    }

    override fun onDestroy() {
        // The WebView is released before super.onDestroy tears the activity down.
        web_view.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"

        fun start(context: Context, url: String, title: String?) {
            context.startActivity(Intent(context, BrowserActivity::class.java)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title))
        }
    }
}
