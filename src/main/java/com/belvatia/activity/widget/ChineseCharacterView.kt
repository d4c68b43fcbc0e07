/*
 * Draws a character from its stroke outlines and checks strokes the user traces. setStrokes,
 * setMedians or setOriPositionList load the data, and startCharacter chooses showing, animating or
 * writing. startCharacter also sets doneCount, which both onDraw and onTouchEvent read. The
 * animation chains one ValueAnimator per stroke through its end listener. In writing mode, each
 * ACTION_UP maps the trace into data coordinates through the inverse of dataToView and compares it
 * with the next stroke's median.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * A character drawn from its stroke outlines (SVG paths) in a square grid. It animates the stroke
 * order, and in writing mode checks each stroke the user traces against that stroke's median.
 *
 * Strokes and medians are in the data's coordinate space: a 1024 box with the y axis up, drawn at
 * (x, 900 - y) when the data needs the shift (setDrawBound(true)), else at (x, y); the box is
 * scaled to the view's shorter side.
 */
class ChineseCharacterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Serves both the animation and writing mode. For the last stroke, onStrokeFinished is called
     * before onCharacterFinished.
     */
    interface StrokeListener {
        /** The stroke at index was drawn (animation) or traced (writing). */
        fun onStrokeFinished(index: Int)

        /** The last stroke was drawn or traced. */
        fun onCharacterFinished()
    }

    /** True while the user traces the strokes. */
    var isWriting = false

    private var strokeListener: StrokeListener? = null
    private var strokeTouchListener: (() -> Unit)? = null
    /**
     * Defaults to true, so the data is flipped about y unless setDrawBound(false) is called.
     */
    private var needShift = true
    private var strokes: List<Path> = emptyList()
    private var medians: List<List<PointF>> = emptyList()
    /**
     * Parsed by setOriPositionList. medianOf reads these only while medians is empty.
     */
    private var oriMedians: List<List<PointF>> = emptyList()
    private var skipQuiz = false
    private var autoQuiz = false
    private var simulation = false
    /**
     * Read only when startCharacter sets doneCount. onDraw reads doneCount, not this flag.
     */
    private var showCharacter = true
    private var showOutline = true

    /** Strokes [0, doneCount) are drawn finished. */
    private var doneCount = 0
    /**
     * The stroke now animating, or -1 when none is. onDraw checks it against strokes.indices, so
     * -1 draws nothing extra.
     */
    private var animatingStroke = -1
    /**
     * Runs from 0 to 1 over one stroke's STROKE_DURATION.
     */
    private var animProgress = 0f
    private var animator: ValueAnimator? = null
    /**
     * Points of the current trace in view coordinates. It is cleared on DOWN, UP and CANCEL.
     */
    private val trace = ArrayList<PointF>()

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#DDDDDD") }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1A1A1A") }
    /**
     * The brush is 200 data units wide and clipped to the stroke's outline, so it fills the stroke
     * as it moves along the median.
     */
    private val brushPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.parseColor("#1A1A1A")
        strokeWidth = BRUSH_WIDTH; strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }
    /**
     * Only setPaintWidth sets the width. Until it is called, Paint's default width of 0 draws a
     * hairline.
     */
    private val tracePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; color = Color.parseColor("#FF5A5A")
        strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }

    fun setStrokeListener(listener: StrokeListener?) {
        strokeListener = listener
    }

    /** Called when a trace begins. */
    fun setStrokeTouchListener(listener: (() -> Unit)?) {
        strokeTouchListener = listener
    }

    /** Whether the data needs the shift: drawn at (x, 900 - y) instead of (x, y). */
    fun setDrawBound(needShift: Boolean) {
        this.needShift = needShift
        invalidate()
    }

    /** The strokes' outlines as SVG paths (M, L, Q, C, Z, absolute). */
    fun setStrokes(paths: List<String>?) {
        // Each string is parsed once, here. A null list clears the strokes.
        strokes = paths?.map { parsePath(it) } ?: emptyList()
        invalidate()
    }

    /** Each stroke's median: the line a trace must follow. */
    fun setMedians(list: List<List<PointF>>?) {
        // No redraw is needed, because medians are read only while a stroke animates or when a
        // trace ends.
        medians = list ?: emptyList()
    }

    /** Medians as text, one per stroke ("[[x,y],...]" or "x,y x,y ..."): used when no medians are set. */
    fun setOriPositionList(list: List<String>?) {
        // Signed decimal numbers are paired in order, so brackets, commas and spaces are all
        // ignored, and an odd last number is dropped. Example: "[[1,2],[3,4]]" gives (1,2) and
        // (3,4).
        oriMedians = list?.map { text ->
            Regex("-?\\d+(\\.\\d+)?").findAll(text).map { it.value.toFloat() }.chunked(2)
                .filter { it.size == 2 }.map { PointF(it[0], it[1]) }.toList()
        } ?: emptyList()
    }

    /** The grid's colour. */
    fun setBgPaintColor(color: Int) {
        bgPaint.color = color
        invalidate()
    }

    /** The grid's line width in pixels; a trace is drawn 6 times as wide. */
    fun setPaintWidth(width: Float) {
        bgPaint.strokeWidth = width
        // Example: a 2 px grid line gives a 12 px trace.
        tracePaint.strokeWidth = width * 6
        invalidate()
    }

    /** With skipQuiz, writing mode is never entered. */
    fun setSkipQuiz(skip: Boolean) {
        skipQuiz = skip
    }

    /** With autoQuiz, writing mode starts when the stroke-order animation ends. */
    fun setAutoQuiz(auto: Boolean) {
        autoQuiz = auto
    }

    /** With simulation, an animated stroke grows along its median like a brush; else it appears whole. */
    fun setSimulation(simulation: Boolean) {
        this.simulation = simulation
    }

    /** Shows the whole character, animating the stroke order when animate. */
    fun startCharacter(animate: Boolean) {
        startCharacter(animate, false, true, true)
    }

    /**
     * animate: play the stroke order from the first stroke; quiz: writing mode, the strokes are
     * traced one by one; showCharacter: the finished character is shown while neither runs;
     * showOutline: the strokes' grey outline is drawn under them.
     */
    fun startCharacter(animate: Boolean, quiz: Boolean, showCharacter: Boolean, showOutline: Boolean) {
        // Stops the running animation first, so its end listener cannot advance doneCount after
        // this reset.
        stopAnimation()
        trace.clear()
        this.showCharacter = showCharacter
        this.showOutline = showOutline
        isWriting = quiz && !skipQuiz
        // Writing starts from stroke 0. Outside writing, showCharacter shows either every stroke
        // or none.
        doneCount = if (showCharacter && !isWriting) strokes.size else 0
        // Animation needs at least one stroke and is skipped in writing mode. It resets doneCount
        // so the strokes appear one by one from the first.
        if (animate && !isWriting && strokes.isNotEmpty()) {
            doneCount = 0
            animateStroke(0)
        }
        invalidate()
    }

    private fun stopAnimation() {
        // Listeners are removed first, because cancel would otherwise call onAnimationEnd and
        // start the next stroke's animator.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        animatingStroke = -1
    }

    private fun animateStroke(index: Int) {
        animatingStroke = index
        animProgress = 0f
        // Each stroke gets its own animator, stored in the field, so stopAnimation always reaches
        // the one that is running.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = STROKE_DURATION
            addUpdateListener {
                animProgress = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Reached only on a natural end, since stopAnimation removes the listeners
                    // before it cancels.
                    doneCount = index + 1
                    strokeListener?.onStrokeFinished(index)
                    if (index + 1 < strokes.size) {
                        animateStroke(index + 1)
                    } else {
                        animatingStroke = -1
                        animator = null
                        invalidate()
                        strokeListener?.onCharacterFinished()
                        // Chains into writing mode (unless skipQuiz is set) with doneCount back at
                        // 0, keeping the outline setting.
                        if (autoQuiz) startCharacter(false, true, false, showOutline)
                    }
                }
            })
            start()
        }
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    /**
     * The square's side in px: the shorter of the padded width and height. It is 0 or negative
     * before layout.
     */
    private fun boxSize() = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()

    /** Data coordinates to view coordinates. */
    private fun dataToView(): Matrix {
        // Example: a 512 px box gives scale 0.5, so data x 1024 lands 512 px right of paddingLeft.
        val scale = boxSize() / BOX
        return Matrix().apply {
            if (needShift) {
                // Flips y and moves it down by 900 units: data y 900 maps to paddingTop and y -124
                // to the box's bottom edge.
                postScale(scale, -scale)
                postTranslate(paddingLeft.toFloat(), paddingTop + SHIFT * scale)
            } else {
                postScale(scale, scale)
                postTranslate(paddingLeft.toFloat(), paddingTop.toFloat())
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = boxSize()
        // Nothing is drawn until layout gives the box a positive size.
        if (size <= 0) return
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        // The grid: a square with its dashed middle lines and diagonals.
        canvas.drawRect(left, top, left + size, top + size, bgPaint)
        // Dashes are 4 line widths long with gaps of 3. A copy of bgPaint is used so the square's
        // border stays solid.
        val dashed = Paint(bgPaint).apply { pathEffect = DashPathEffect(floatArrayOf(bgPaint.strokeWidth * 4, bgPaint.strokeWidth * 3), 0f) }
        canvas.drawLine(left, top + size / 2, left + size, top + size / 2, dashed)
        canvas.drawLine(left + size / 2, top, left + size / 2, top + size, dashed)
        canvas.drawLine(left, top, left + size, top + size, dashed)
        canvas.drawLine(left + size, top, left, top + size, dashed)

        // Only the outlines and strokes are in data coordinates, so the matrix is applied just for
        // them. The trace below is already in view coordinates.
        canvas.save()
        canvas.concat(dataToView())
        // Finished strokes are drawn solid. The rest are drawn as grey outlines only when
        // showOutline is set, and otherwise not at all.
        strokes.forEachIndexed { i, path ->
            when {
                i < doneCount -> canvas.drawPath(path, strokePaint)
                showOutline -> canvas.drawPath(path, outlinePaint)
            }
        }
        if (animatingStroke in strokes.indices) {
            val median = medianOf(animatingStroke)
            // The brush path stops at animProgress of the median's length and is clipped to the
            // outline. Without simulation, or with a median of fewer than two points, the whole
            // stroke is drawn at once.
            if (simulation && median.size > 1) {
                canvas.save()
                canvas.clipPath(strokes[animatingStroke])
                canvas.drawPath(partialPath(median, animProgress), brushPaint)
                canvas.restore()
            } else {
                canvas.drawPath(strokes[animatingStroke], strokePaint)
            }
        }
        canvas.restore()

        if (trace.size > 1) {
            val path = Path()
            path.moveTo(trace[0].x, trace[0].y)
            for (k in 1 until trace.size) path.lineTo(trace[k].x, trace[k].y)
            canvas.drawPath(path, tracePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches go to View outside writing mode, or once every stroke is done.
        if (!isWriting || doneCount >= strokes.size) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking the gesture in the middle of a trace.
                parent?.requestDisallowInterceptTouchEvent(true)
                strokeTouchListener?.invoke()
                trace.clear()
                trace.add(PointF(event.x, event.y))
            }
            MotionEvent.ACTION_MOVE -> trace.add(PointF(event.x, event.y))
            MotionEvent.ACTION_UP -> {
                trace.add(PointF(event.x, event.y))
                // Each trace is checked against the next unfinished stroke. A miss leaves
                // doneCount unchanged, so the same stroke must be tried again.
                val index = doneCount
                // The trace is converted to data coordinates, so the thresholds hold in data units
                // whatever the view's size.
                val matched = matches(toData(trace), medianOf(index))
                trace.clear()
                if (matched) {
                    doneCount = index + 1
                    strokeListener?.onStrokeFinished(index)
                    if (doneCount >= strokes.size) {
                        isWriting = false
                        strokeListener?.onCharacterFinished()
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> trace.clear()
        }
        invalidate()
        // Consumes every event in writing mode, including actions the when ignores.
        return true
    }

    /**
     * Set medians take priority over parsed ones. An index past the list gives an empty median,
     * which never matches.
     */
    private fun medianOf(index: Int): List<PointF> =
        (if (medians.isNotEmpty()) medians else oriMedians).getOrNull(index) ?: emptyList()

    private fun toData(points: List<PointF>): List<PointF> {
        val inverse = Matrix()
        // The inverse of dataToView maps view points back into data coordinates.
        dataToView().invert(inverse)
        val xy = FloatArray(points.size * 2)
        // mapPoints takes x and y interleaved in a single array.
        points.forEachIndexed { i, p -> xy[2 * i] = p.x; xy[2 * i + 1] = p.y }
        inverse.mapPoints(xy)
        return points.indices.map { PointF(xy[2 * it], xy[2 * it + 1]) }
    }

    /**
     * A trace (in data coordinates) matches a median when it starts near the median's start, ends
     * near its end, keeps close to it on average and is not much shorter than it.
     */
    private fun matches(trace: List<PointF>, median: List<PointF>): Boolean {
        if (trace.size < 2 || median.isEmpty()) return false
        // Example: a trace that starts 300 units from the median's first point fails here, past
        // the limit of 250.
        if (distance(trace.first(), median.first()) > END_DISTANCE) return false
        if (distance(trace.last(), median.last()) > END_DISTANCE) return false
        // Example: a 600-unit median needs a trace of at least 210 units.
        if (length(trace) < MIN_LENGTH_RATIO * length(median)) return false
        // Averages each trace point's distance to the nearest median segment. An average of 150
        // units or less passes.
        return trace.map { distanceToLine(it, median) }.average() <= AVERAGE_DISTANCE
    }

    private fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)

    private fun length(points: List<PointF>) = points.zipWithNext { a, b -> distance(a, b) }.sum()

    private fun distanceToLine(p: PointF, line: List<PointF>): Float {
        // A one-point median is measured as a single point.
        if (line.size == 1) return distance(p, line[0])
        // An empty median yields Float.MAX_VALUE, though matches returns before reaching this
        // case.
        return line.zipWithNext { a, b ->
            val dx = b.x - a.x
            val dy = b.y - a.y
            val len2 = dx * dx + dy * dy
            // t projects p onto segment a-b and is clamped to the segment's ends; a zero-length
            // segment uses a. Example: a=(0,0), b=(10,0), p=(15,3) gives t 1 and a distance of
            // hypot(5,3), about 5.83.
            val t = if (len2 == 0f) 0f else (((p.x - a.x) * dx + (p.y - a.y) * dy) / len2).coerceIn(0f, 1f)
            hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy))
        }.minOrNull() ?: Float.MAX_VALUE
    }

    /** The first fraction of a polyline's length. */
    private fun partialPath(points: List<PointF>, fraction: Float): Path {
        val path = Path()
        // The caller must pass at least one point. onDraw passes only medians with two or more
        // points.
        path.moveTo(points[0].x, points[0].y)
        // left is the length still to draw. Example: (0,0),(10,0),(10,10) at fraction 0.75 gives a
        // total of 20 and left 15. The first segment is taken whole, leaving 5, so the path ends
        // at (10,5).
        var left = length(points) * fraction
        for (k in 1 until points.size) {
            val d = distance(points[k - 1], points[k])
            if (d >= left) {
                val t = if (d == 0f) 0f else left / d
                path.lineTo(points[k - 1].x + (points[k].x - points[k - 1].x) * t, points[k - 1].y + (points[k].y - points[k - 1].y) * t)
                break
            }
            path.lineTo(points[k].x, points[k].y)
            left -= d
        }
        return path
    }

    private fun parsePath(svg: String): Path {
        val path = Path()
        // Only command letters and numbers are kept; commas, spaces and other letters are dropped.
        val tokens = Regex("[MLQCZmlqcz]|-?\\d+(\\.\\d+)?").findAll(svg).map { it.value }.toList()
        var i = 0
        fun num() = tokens[i++].toFloat()
        while (i < tokens.size) {
            // Letters are upper-cased, so m and M both move to the given point. A number standing
            // where a letter is expected matches no branch and is skipped.
            when (tokens[i++].uppercase()) {
                "M" -> path.moveTo(num(), num())
                "L" -> path.lineTo(num(), num())
                "Q" -> path.quadTo(num(), num(), num(), num())
                "C" -> path.cubicTo(num(), num(), num(), num(), num(), num())
                "Z" -> path.close()
            }
        }
        return path
    }

    companion object {
        /**
         * The side of the data box, in data units.
         */
        private const val BOX = 1024f
        /**
         * The offset used by dataToView's flip.
         */
        private const val SHIFT = 900f
        private const val STROKE_DURATION = 600L
        private const val BRUSH_WIDTH = 200f
        /**
         * These thresholds are in data units and compared after toData, so they scale with the
         * box.
         */
        private const val END_DISTANCE = 250f
        private const val AVERAGE_DISTANCE = 150f
        private const val MIN_LENGTH_RATIO = 0.35f
    }
}
