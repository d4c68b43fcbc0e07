/*
 * Pads a FrameLayout and gives it a faint translucent black background when it has any padding.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

/** A card's shadow: a soft edge drawn in the padding around its child. */
class FlexShadowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * toInt drops the fractions toward zero, so 4.8 becomes 4.
     */
    fun setPadding(left: Float, top: Float, right: Float, bottom: Float) {
        setPadding(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    /**
     * Reads the padding as it is now, so it must be called after setPadding. All-zero padding
     * gives a transparent background.
     */
    fun refreshShadow() {
        setBackgroundColor(if (paddingLeft + paddingTop + paddingRight + paddingBottom > 0) Color.parseColor("#0D000000") else Color.TRANSPARENT)
    }
}
