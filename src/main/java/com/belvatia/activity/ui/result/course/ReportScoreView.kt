/*
 * Shows a report's result in a centred row whose children each setter rebuilds from scratch, so
 * the last call of setStars or setScore decides what is shown.
 */
package com.belvatia.activity.ui.result.course

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.xxb.literacy.R

/** The report's result: three stars, as many lit as earned, or an exam's score. */
class ReportScoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    /**
     * Always three images, for example stars 2 lights the first two; 3 or more lights all of them,
     * and 0 or less lights none.
     */
    fun setStars(stars: Int) {
        removeAllViews()
        for (i in 0 until 3) {
            addView(ImageView(context).apply {
                setImageResource(if (i < stars) R.mipmap.ic_report_star_on else R.mipmap.ic_report_star_off)
                contentDescription = if (i < stars) "star" else "no star"
            })
        }
    }

    /**
     * Replaces any stars with a single orange text, for example score 95 shows "95分".
     */
    fun setScore(score: Int) {
        removeAllViews()
        addView(TextView(context).apply {
            text = "${score}分"
            textSize = 40f
            setTextColor(Color.parseColor("#FF973D"))
        })
    }
}
