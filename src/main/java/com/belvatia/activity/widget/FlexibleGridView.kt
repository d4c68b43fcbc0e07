/*
 * Builds a static grid from a GridAdapter. setAdapter creates and binds a fresh view for every
 * position and adds it to a horizontal row, starting a new row every columnCount positions.
 * setStyle and setColumnCount take effect only at the next setAdapter.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A grid laid out in rows of columnCount cells, for lists short enough to show whole inside a
 * scrolling page. Style 0 gives the cells of a row equal widths; any other style lets each cell
 * keep its own width.
 */
class FlexibleGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface GridAdapter {
        fun createView(parent: ViewGroup): View
        fun getCount(): Int
        fun bindView(view: View, position: Int)
    }

    private var style = 0
    private var columnCount = 1

    init {
        orientation = VERTICAL
    }

    fun setStyle(style: Int) {
        this.style = style
    }

    fun setColumnCount(count: Int) {
        // Values below 1 become 1, so the modulo in setAdapter never divides by zero.
        columnCount = count.coerceAtLeast(1)
    }

    /** Builds the cells at once: one view per position, bound through the adapter. */
    fun setAdapter(adapter: GridAdapter) {
        removeAllViews()
        var row: LinearLayout? = null
        for (position in 0 until adapter.getCount()) {
            // Example: with 3 columns, positions 0, 3 and 6 each open a new row.
            if (position % columnCount == 0) {
                row = LinearLayout(context).apply { orientation = HORIZONTAL }
                addView(row, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            val cell = adapter.createView(this)
            adapter.bindView(cell, position)
            val params = if (style == 0) LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            else LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            row?.addView(cell, params)
        }
        // The last row keeps its cells at the width of a full row's.
        val rest = adapter.getCount() % columnCount
        if (style == 0 && rest != 0) {
            // Example: 7 cells in 3 columns leave 1 cell in the last row, so 2 empty weighted
            // spacers keep that cell a third wide.
            repeat(columnCount - rest) { row?.addView(View(context), LayoutParams(0, 0, 1f)) }
        }
    }
}
