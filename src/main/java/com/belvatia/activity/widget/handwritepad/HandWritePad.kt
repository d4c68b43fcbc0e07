/*
 * Stacks a horizontally scrolling candidate row above an inner WriteView that fills the remaining
 * height. WriteView records each stroke as a flat list of x,y pairs. When a finger lifts, it
 * passes every stroke written so far to HandwritingRecognizer.recognize and shows the result in
 * the row. A tapped candidate clears both the strokes and the row before the listener gets the
 * word, so the next character starts on an empty pad. Height changes go only through layoutParams,
 * so setHeight has no effect until the pad has layout params from a parent.
 */
package com.belvatia.activity.widget.handwritepad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.handwriting.HandwritingRecognizer

/**
 * The handwriting pad: a row of candidate characters over a writing area. After each stroke the
 * strokes written so far go to the recognition engine and its candidates fill the row; tapping one
 * hands it to the WordClickListener and clears the pad. Its height is set by the screen
 * (setHeight); a pad of no height is collapsed.
 */
class HandWritePad @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface WordClickListener {
        fun onWordClick(word: String)
    }

    private var wordClickListener: WordClickListener? = null
    private val candidateRow = LinearLayout(context).apply { orientation = HORIZONTAL }
    private val writeView = WriteView(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#F7F7F7"))
        // The row is fixed at 44dp; the writing area has height 0 and weight 1, so it gets
        // whatever height the pad has left.
        addView(HorizontalScrollView(context).apply { addView(candidateRow) }, LayoutParams(LayoutParams.MATCH_PARENT, DimenUtils.dp2px(44f)))
        addView(writeView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun setWordClickListener(listener: WordClickListener?) {
        wordClickListener = listener
    }

    /** Sets the pad's height in px; 0 or less collapses it. */
    fun setHeight(height: Int) {
        // With no layout params yet, the call is ignored.
        val params = layoutParams ?: return
        // Negative heights become 0, which isExpanded reads as collapsed; setHeight(-10) stores 0.
        params.height = height.coerceAtLeast(0)
        layoutParams = params
    }

    /**
     * Reads the stored height, so the negative MATCH_PARENT and WRAP_CONTENT constants count as
     * not expanded.
     */
    fun isExpanded(): Boolean = (layoutParams?.height ?: 0) > 0

    private fun showCandidates(candidates: List<String>) {
        // Replaces the row with the latest result, so the candidates always reflect every stroke
        // written so far.
        candidateRow.removeAllViews()
        candidates.forEach { word ->
            candidateRow.addView(TextView(context).apply {
                text = word
                textSize = 22f
                gravity = Gravity.CENTER
                setTextColor(Color.parseColor("#333333"))
                setOnClickListener {
                    // Clears first, so the listener sees an empty pad and can start the next
                    // character at once.
                    clear()
                    wordClickListener?.onWordClick(word)
                }
            }, LayoutParams(DimenUtils.dp2px(48f), LayoutParams.MATCH_PARENT))
        }
    }

    private fun clear() {
        writeView.clear()
        candidateRow.removeAllViews()
    }

    /** Draws the strokes as they are written and asks for candidates when one ends. */
    private inner class WriteView(context: Context) : View(context) {
        /**
         * One FloatArray per finished stroke, laid out as x0,y0,x1,y1 and so on; recognize
         * receives the whole list.
         */
        private val strokes = mutableListOf<FloatArray>()
        /**
         * The points of the stroke in progress; ACTION_DOWN replaces the list, so strokes already
         * stored are untouched.
         */
        private var points = mutableListOf<Float>()
        /**
         * A single Path accumulates all strokes for drawing; moveTo starts each new stroke without
         * joining it to the previous one.
         */
        private val path = Path()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = DimenUtils.dp2px(6f).toFloat()
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Only down, move and up are handled; any other action returns false without
            // redrawing.
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    points = mutableListOf(event.x, event.y)
                    path.moveTo(event.x, event.y)
                }
                MotionEvent.ACTION_MOVE -> {
                    points.add(event.x)
                    points.add(event.y)
                    path.lineTo(event.x, event.y)
                }
                MotionEvent.ACTION_UP -> {
                    // toFloatArray copies the points, so the next stroke cannot alter a stored
                    // one.
                    strokes.add(points.toFloatArray())
                    // Recognition runs inside the touch event, once per lifted stroke, over all
                    // strokes so far.
                    showCandidates(HandwritingRecognizer.recognize(strokes))
                }
                else -> return false
            }
            // Redraws after every handled event so the ink follows the finger.
            invalidate()
            return true
        }

        /**
         * Leaves points as they are, since the next ACTION_DOWN replaces it.
         */
        fun clear() {
            strokes.clear()
            path.reset()
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }
    }
}
