/*
 * Builds a horizontal row of equal-width tabs from BottomBarTab resources and tracks which one is
 * selected. setResource rebuilds every child and resets the selection. Taps and selectTab share
 * one path, in which the listener can refuse the change before any child's selected state is
 * touched. Call setResource before selectTab, because an index outside the current children is
 * ignored.
 */
package com.belvatia.activity.widget.bottombar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvatia.activity.utils.DimenUtils

/**
 * A row of tabs, each an icon over a label. A tap (or selectTab) asks the listener first; the tab
 * becomes the selected one when the listener agrees.
 */
class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnTabClickListener {
        /** Returns whether newTabId becomes the selected tab; oldTabId is -1 before any tab was. */
        fun onTabClick(newTabId: Int, oldTabId: Int): Boolean
    }

    private var listener: OnTabClickListener? = null
    /**
     * Index of the accepted tab, or -1 after setResource until one is accepted; the listener
     * receives it as oldTabId.
     */
    private var selected = -1

    init {
        orientation = HORIZONTAL
    }

    fun setResource(vararg tabs: BottomBarTab) {
        removeAllViews()
        selected = -1
        tabs.forEachIndexed { index, tab ->
            val item = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER
                // Each tab captures its own index, so a tap on the third tab calls selectTab(2).
                setOnClickListener { selectTab(index) }
            }
            item.addView(ImageView(context).apply { setImageResource(tab.icon) },
                LayoutParams(DimenUtils.dp2px(24f), DimenUtils.dp2px(24f)))
            item.addView(TextView(context).apply {
                setText(tab.title)
                gravity = Gravity.CENTER
                textSize = 11f
                setTextColor(ContextCompat.getColorStateList(context, tab.textColor))
            })
            // Width 0 with weight 1 splits the row evenly, so four tabs each take a quarter.
            addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    fun setOnTabClickListener(listener: OnTabClickListener) {
        this.listener = listener
    }

    fun selectTab(index: Int) {
        if (index !in 0 until childCount) return
        // With no listener the call yields null rather than false, so every valid index is
        // accepted.
        if (listener?.onTabClick(index, selected) == false) return
        selected = index
        // A ViewGroup passes setSelected on to its children, so the icon and the label's colour
        // state list switch along with the container.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == index
    }
}
