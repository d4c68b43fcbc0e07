/*
 * Draws a horizontal row of pill-shaped segments, one per question, each a white rounded track
 * with an inner fill coloured by that answer's result. The constructor reads the count, direction
 * and sizes from XML attributes and then recomputes the two rectangles and the inner radius from
 * them. onMeasure derives a fixed size from these values, and onDraw translates the canvas to each
 * segment's position from positionOf and draws the same two rectangles there. Setting answered
 * triggers a redraw.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.R
import com.belvatia.activity.utils.DimenUtils

class PkAnswerProgressView : View{

    /**
     * Per-index results: 0 is wrong, 1 is correct, and any other value or a missing index is drawn
     * as unanswered.
     */
    var answered: List<Int>? = null
        set(value) {
            field = value
            invalidate()
        }

    private var itemCount = 5

    private var itemWidth = DimenUtils.dp2px(20f)
    private var itemHeight = DimenUtils.dp2px(12f)
    private var strokeWidth = DimenUtils.dp2px(2f)
    private var itemGap = DimenUtils.dp2px(4f)
    /**
     * These initial values use the defaults and are recomputed in the constructor once the
     * attribute sizes are known.
     */
    private var innerRadius = itemHeight * 1f / 2 - strokeWidth * 1f / 2

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unansweredColor = Color.parseColor("#D0D1D3")
    private val correctColor = Color.parseColor("#00DEAB")
    private val wrongColor = Color.parseColor("#FF7C64")
    private val trackColor = Color.WHITE
    /**
     * 0 places index 0 at the left; any other value mirrors the order so index 0 is at the right.
     */
    private var direction = 0
    private val trackRect: RectF = RectF(0f, 0f,
            itemWidth.toFloat(), itemHeight.toFloat())
    private val innerRect: RectF = RectF(strokeWidth.toFloat(), strokeWidth.toFloat(),
            (itemWidth - strokeWidth).toFloat(), (itemHeight - strokeWidth).toFloat())

    /**
     * The only constructor takes an AttributeSet, so the view is created from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PkAnswerProgressView)
        itemCount = typedArray.getInt(R.styleable.PkAnswerProgressView_pkCount, 5)
        direction = typedArray.getInt(R.styleable.PkAnswerProgressView_pkDirection, 0)
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.PkAnswerProgressView_pkItemWidth,
                DimenUtils.dp2px(20f))
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.PkAnswerProgressView_pkHeight,
                DimenUtils.dp2px(12f))
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.PkAnswerProgressView_pkBorderWidth,
                DimenUtils.dp2px(2f))
        itemGap = typedArray.getDimensionPixelSize(R.styleable.PkAnswerProgressView_pkItemGap,
                DimenUtils.dp2px(4f))

        typedArray.recycle()

        innerRadius = itemHeight * 1f / 2 - strokeWidth * 1f / 2
        paint.style = Paint.Style.FILL
        trackRect.set(0f, 0f, itemWidth.toFloat(), itemHeight.toFloat())

        innerRect.set(strokeWidth.toFloat(), strokeWidth.toFloat(),
                (itemWidth - strokeWidth).toFloat(), (itemHeight - strokeWidth).toFloat())
    }

    private fun positionOf(index: Int): Point {
        val point = Point(0f, 0f)
        if (direction == 0) {
            point.x = 1f * index * (itemWidth + itemGap)
        } else {
            // Example: with 5 items, index 0 goes to slot 4 and index 4 to slot 0.
            point.x = 1f * (itemCount - index - 1) * (itemWidth + itemGap)
        }
        return point
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measure specs are ignored. With the defaults, 5 items at 20dp with 4dp gaps give 5*20 +
        // 4*4 = 116dp wide and 12dp tall.
        val wanted = itemWidth * itemCount + itemGap * (itemCount - 1)

        setMeasuredDimension(wanted, itemHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        for (i in 0 until itemCount) {
            val pos = positionOf(i)
            val answer = answered?.getOrNull(i) ?: 2

            val color = when (answer) {
                0 -> wrongColor
                1 -> correctColor
                else -> unansweredColor
            }

            canvas?.save()
            canvas?.translate(pos.x, pos.y)

            paint.color = trackColor
            canvas?.apply {
                // Track corners use half the height, so the ends are fully rounded; the inner fill
                // is inset by strokeWidth on every side, leaving a white border.
                drawRoundRect(trackRect, itemHeight * 1f / 2, itemHeight * 1f / 2, paint)
            }
            paint.color = color
            canvas?.drawRoundRect(innerRect, innerRadius, innerRadius, paint)

            canvas?.restore()
        }
    }

    /**
     * positionOf only sets x, so y stays 0 and every segment sits on the top edge.
     */
    data class Point(var x: Float, val y: Float)

}
