/*
 * Sets up the dictionary home screen. It darkens the status bar text, moves the back button below
 * the status bar, and wires three entry points. Each entry point logs an event and opens a
 * dictionary screen only if storage permission is already held. For non-VIP users, a coroutine
 * fetches trial status, which can change the banner text and is passed to DictionarySearchHelper.
 * Storage permission is requested on creation; granting it, or pressing retry, runs
 * DictionaryInitializer.
 */
package com.belvatia.activity.ui.dictionary

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.AppLike
import com.belvatia.activity.RxUtils
import com.belvatia.activity.extensions.hasPermissions
import com.belvatia.activity.extensions.requestPermissions
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.http.repository.DictionaryRepository
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.dictionary.index.DictionaryIndexActivity
import com.belvatia.activity.ui.dictionary.initializer.DictionaryInitializer
import com.belvatia.activity.ui.dictionary.search.DictionarySearchActivity
import kotlinx.android.synthetic.main.activity_dictionary_main.*
import kotlinx.coroutines.launch

class DictionaryMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "字典主页"
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(false)
        immersionBar.init()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Move the back button below the status bar
            val top = ImmersionBar.getStatusBarHeight(this)
            val layoutParams = indexBack.layoutParams as ConstraintLayout.LayoutParams
            // The extra top margin equals the status bar height, so a top margin of 8 with a
            // status bar of 24 becomes 32.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + top,
                    layoutParams.rightMargin, layoutParams.bottomMargin)
        }

        indexBack.setOnClickListener { onClickBack() }
        searchLl.setOnClickListener {
            CommonRepository.getInstance().reportEvent("H_E_dictionaryClickSearchBox")
            // Permission is checked again at click time; if it is missing, the request is shown
            // again and no screen opens.
            if (hasPermissions(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                // The search box opens the same screen as the handwriting button and differs only
                // in passing false instead of true.
                DictionarySearchActivity.startWithHandWrite(this, false)
            } else {
                requestWritePermission()
            }
        }
        searchPinyin.setOnClickListener {
            CommonRepository.getInstance().reportEvent("H_E_dictionaryClickPinyin")
            if (hasPermissions(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                startActivity(Intent(this, DictionaryIndexActivity::class.java))
            } else {
                requestWritePermission()
            }
        }
        searchHandWrite.setOnClickListener {
            CommonRepository.getInstance().reportEvent("H_E_dictionaryClickHandwriting")
            if (hasPermissions(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                DictionarySearchActivity.startWithHandWrite(this, true)
            } else {
                requestWritePermission()
            }
        }
        // VIP users get no trial banner and skip the coupon check.
        if (AppLike.getInstance().isVip()) {
            alertTv.visibility = View.GONE
        } else {

            RxUtils.scopeOf(this).launch {
                val repository = DictionaryRepository.instance
                val resource = repository.checkDictionaryCouponStatus()
                // If the value or its data is null, nothing changes and the banner keeps its
                // layout text.
                resource.value?.data?.let {
                    // The remaining-days text is shown only when hasTicket is 2 and at least one
                    // free day is left, but both values go to the helper either way.
                    if (it.hasTicket == 2 && it.freeDays > 0) {
                        alertTv.text = "距离体验结束还有${it.freeDays}天"
                    }
                    DictionarySearchHelper.instance.apply {
                        setHasTicket(it.hasTicket)
                        setFreeDays(it.freeDays)
                    }
                }
            }
        }
        setRetryClickListener {
            DictionaryInitializer.instance.initialize(this)
        }
        // Because this runs on every creation, the user is prompted right away, and a grant starts
        // initialization at once.
        requestWritePermission()
    }

    private fun requestWritePermission() {
        requestPermissions(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "为了您更好的学习，学宝\"字典\"功能需要申请设备的\"存储\"权限，以初始化字典数据开始使用字典功能。",
                onGranted = { DictionaryInitializer.instance.initialize(this) }, onDenied = { toast("未获得写入权限") })
    }

    override fun provideLayout(): Int = com.belvatia.xxb.literacy.R.layout.activity_dictionary_main

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun enableMultiStatus(): Boolean {
        return true
    }
}
