/*
 * Centres its text and turns every background-colour change into a rounded GradientDrawable.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.belvatia.activity.utils.DimenUtils

/**
 * A text button on a rounded fill of its background colour.
 */
class CommonShapeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
    }

    /**
     * Each call builds a new GradientDrawable with a 20 dp corner radius, replacing any background
     * set before.
     */
    override fun setBackgroundColor(color: Int) {
        background = GradientDrawable().apply {
            setColor(color)
            cornerRadius = DimenUtils.dp2px(20f).toFloat()
        }
    }
}
