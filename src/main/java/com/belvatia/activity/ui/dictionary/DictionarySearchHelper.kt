/*
 * Limits dictionary searches with a count and a last-search date, both kept in AppPrefStore.
 * checkSearchQuota either records an allowed search or shows a VIP prompt. The two setters do
 * nothing.
 */
package com.belvatia.activity.ui.dictionary

import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.utils.isLastAfterTodayOf
import com.belvatia.activity.web.WebUrls
import com.belvatia.activity.widget.dialog.ConfirmDialog
import org.joda.time.DateTime

class DictionarySearchHelper private constructor() {

    companion object {
        val instance: DictionarySearchHelper by lazy { DictionarySearchHelper() }
    }

    fun setFreeDays(freeDays: Int) {}

    fun setHasTicket(hasTicket: Int) {}

    fun checkSearchQuota(activity: BaseActivity): Boolean {
        val lastDate = AppPrefStore.getToolDictionarySearchDate()
        // The count stays 0 unless a date is stored and isLastAfterTodayOf holds for now against
        // it.
        var times = 0
        if (lastDate.isNotEmpty()) {
            val lastDateTime = DateTime.parse(lastDate)
            val nowDateTime = DateTime.now()
            if (nowDateTime.isLastAfterTodayOf(lastDateTime)) {
                times = AppPrefStore.getToolDictionarySearchTimes()
            }
        }
        // After two searches on the same day, only users passing the VIP check may go on
        val canSearch = if (times >= 2) {
            // A search is allowed only if the user is not a guest and is VIP. For example, a count
            // of 2 blocks a non-VIP user, while a count of 1 allows the search and stores 2.
            !(AppLike.getInstance().isGuest() || !AppLike.getInstance().isVip())
        } else true
        if (canSearch) {
            // Every allowed search rewrites the date and adds one to the count, so for VIP users
            // the count can go past 2.
            AppPrefStore.apply {
                setToolDictionarySearchDate(DateTime.now().toString("yyyy-MM-dd"))
                setToolDictionarySearchTimes(times + 1)
            }
        } else {
            ConfirmDialog(activity).apply {
                setTitle("学习提醒")
                setContent("开通VIP会员，所有文字全部解锁")
                setLeftButton("再考虑一下", null)
                setRightButton("开通VIP", View.OnClickListener {
                    BrowserActivity.start(activity, WebUrls.vipCenterUrlWithEntrance(5), null)
                })
            }.show()
        }
        return canSearch
    }
}
