/*
 * A TextView button with its own enabled flag. A tap is always delivered, to one of two listeners
 * depending on the flag, and a disabled button is drawn at 40% opacity.
 */
package com.belvatia.activity.ui.index.character.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * A button that stays tappable while disabled: it looks faded, and a tap runs the disabled-click
 * listener instead of the click listener.
 */
class StateButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    /**
     * Kept apart from View.isEnabled, which setEnable never touches, so the view still receives
     * taps while "disabled".
     */
    private var enable = true
    private var clickListener: OnClickListener? = null
    private var disableClickListener: (() -> Unit)? = null

    init {
        gravity = Gravity.CENTER
        // The only listener ever registered on the View itself. It is set once here, and the
        // override below only stores the caller's listener, so the routing can't be replaced.
        super.setOnClickListener {
            if (enable) clickListener?.onClick(it) else disableClickListener?.invoke()
        }
    }

    /**
     * Stores the listener instead of registering it. With enable true, a tap reaches it through
     * the dispatcher in init.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    fun setEnable(enable: Boolean) {
        this.enable = enable
        // The enabled state is only visible through alpha: 1.0 when enabled and 0.4 when not.
        alpha = if (enable) 1f else 0.4f
    }

    fun setDisableClickListener(listener: (() -> Unit)?) {
        disableClickListener = listener
    }
}
