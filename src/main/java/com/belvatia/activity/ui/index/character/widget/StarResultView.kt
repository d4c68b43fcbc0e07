/*
 * Lights the first n children of the row and animates each lit one from zero to full size. The
 * start times are staggered by the child's index.
 */
package com.belvatia.activity.ui.index.character.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of star views (its children): showStars lights the first n (selected) and pops them in
 * one after another.
 */
class StarResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun showStars(stars: Int) {
        for (i in 0 until childCount) {
            val star = getChildAt(i)
            // For example, showStars(2) with three children selects children 0 and 1, which start
            // at 0 ms and 200 ms, and unselects child 2. An unselected star keeps whatever scale
            // it had and gets no animation.
            star.isSelected = i < stars
            if (star.isSelected) {
                star.scaleX = 0f
                star.scaleY = 0f
                // The delay comes from the child's index, so the first lit star starts at once.
                // Each pop then lasts 300 ms.
                star.animate().scaleX(1f).scaleY(1f).setStartDelay(200L * i).setDuration(300).start()
            }
        }
    }
}
