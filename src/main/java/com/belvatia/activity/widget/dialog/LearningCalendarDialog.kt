/*
 * Shows a month calendar that drops from the top of the screen and returns the tapped day as a
 * yyyy-MM-dd string. The start, end and today dates and the callback arrive in the fragment
 * arguments under "start", "end", "today" and "listener". initView reads them and dismisses at
 * once if any date is missing or empty. Otherwise it titles the view with today's month and shows
 * start..end as the calendar range. The dialog dismisses itself after a date is clicked.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.widget.calendar.OnCalendarDateListener
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.layout_learning_calendar_pop.*
import org.joda.time.DateTime
import java.io.Serializable

class LearningCalendarDialog : XXBBaseDialog() {

    private var startDate: String? = null
    private var endDate: String? = null
    private var todayDate: String? = null
    private var dateClickListener: OnDateClickListener? = null

    override fun getAnimStyle(): Int {
        return R.style.LearningCalendarAnim
    }

    override fun getGravity(): Int {
        return Gravity.TOP
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_learning_calendar_pop
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the calendar's listener and the stored callback when the view is destroyed, so
        // the torn-down view keeps neither.
        mv_month.setDateClickListener(null)
        dateClickListener = null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        arguments?.run {
            startDate = getString("start")
            endDate = getString("end")
            todayDate = getString("today")
            // The callback can travel in the Bundle only as a Serializable, which is why
            // OnDateClickListener extends Serializable.
            dateClickListener = this.getSerializable("listener") as OnDateClickListener?
        }
        if (startDate.isNullOrEmpty() || endDate.isNullOrEmpty() || todayDate.isNullOrEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        ImmersionBar.with(this).run {
            statusBarDarkFont(true, 0.2f)
            init()
        }
        root_ll.run {
            // The top padding equals the status bar height, so the content sits below the bar in
            // this top-gravity window; the bottom padding is 10dp.
            setPadding(0, ImmersionBar.getStatusBarHeight(this@LearningCalendarDialog), 0, DimenUtils.dp2px(10F))
        }
        tv_title.run {
            text = DateTime.parse(todayDate).toString("yyyy.MM")
        }
        // All three strings go through Joda's DateTime.parse, so each must be in a form it
        // accepts; start..end forms a closed range of DateTime values.
        mv_month.setDate(DateTime.parse(todayDate), DateTime.parse(startDate)..DateTime.parse(endDate), ArrayList())
        mv_month.setDateClickListener(object : OnCalendarDateListener {
            override fun onDateClick(date: DateTime) {
                dateClickListener?.onClickDate(date.toString("yyyy-MM-dd"))
                dismissAllowingStateLoss()
            }

        })
    }

    interface OnDateClickListener : Serializable {
        fun onClickDate(date: String)
    }

}
