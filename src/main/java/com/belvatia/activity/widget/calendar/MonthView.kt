/*
 * Rebuilds a month grid from scratch on each setDate. It adds a weekday header row, then blank
 * cells up to the weekday of the 1st, then one TextView per day, and chunks all the cells into
 * rows of seven. Day colours come from the data, keyed by yyyy-MM-dd. The cell matching the given
 * date is bold, and days outside the range are disabled. Taps on enabled days reach the listener
 * stored by setDateClickListener.
 */
package com.belvatia.activity.widget.calendar

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.activity.data.model.course.CourseCalendarData
import com.belvatia.activity.utils.DimenUtils
import org.joda.time.DateTime

/**
 * One month as a grid of days, weeks starting on Sunday: the month of the date given to setDate,
 * that date in bold, each day of the data on its status colour. Days inside the range (all days
 * when there is none) can be tapped.
 */
class MonthView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var listener: OnCalendarDateListener? = null

    init {
        orientation = VERTICAL
    }

    fun setDateClickListener(listener: OnCalendarDateListener?) {
        this.listener = listener
    }

    fun setDate(date: DateTime, range: ClosedRange<DateTime>?, data: List<CourseCalendarData>) {
        removeAllViews()
        addRow(listOf("日", "一", "二", "三", "四", "五", "六").map { cell(it, Color.parseColor("#999999")) })
        val first = date.withTimeAtStartOfDay().withDayOfMonth(1)
        // Keys are calendar days, so the time of day in the data does not matter; if two entries
        // share a day, associate keeps the later one's colour.
        val colors = data.associate { it.getDate().toString("yyyy-MM-dd") to it.getBackgroundColor() }
        // Joda's dayOfWeek runs from Monday=1 to Sunday=7, so % 7 counts the blanks before the 1st
        // in a Sunday-first week: a month starting on Wednesday (3) gets three blanks, and one
        // starting on Sunday (7) gets none.
        val cells = MutableList(first.dayOfWeek % 7) { cell("", Color.TRANSPARENT) }
        for (day in 1..first.dayOfMonth().maximumValue) {
            val current = first.withDayOfMonth(day)
            // current is the start of its day, so a range whose start falls later than midnight
            // leaves that first day disabled.
            val enabled = range == null || current in range
            cells += cell(day.toString(), Color.parseColor(if (enabled) "#1A1A1A" else "#CCCCCC")).apply {
                colors[current.toString("yyyy-MM-dd")]?.let { setBackgroundColor(it) }
                if (current.toLocalDate() == date.toLocalDate()) typeface = Typeface.DEFAULT_BOLD
                // A disabled view does not perform clicks, so the listener only hears enabled
                // days.
                isEnabled = enabled
                setOnClickListener { listener?.onDateClick(current) }
            }
        }
        // chunked leaves the last row short when the days don't fill it; addRow pads it.
        cells.chunked(7).forEach { addRow(it) }
    }

    private fun cell(text: String, color: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(color)
    }

    private fun addRow(cells: List<TextView>) {
        val row = LinearLayout(context)
        cells.forEach { row.addView(it, LayoutParams(0, DimenUtils.dp2px(40f), 1f)) }
        // Pads a short row with blank cells so every column keeps one-seventh of the width: a last
        // row of 3 days gets 4 blanks.
        repeat(7 - cells.size) { row.addView(cell("", Color.TRANSPARENT), LayoutParams(0, DimenUtils.dp2px(40f), 1f)) }
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
