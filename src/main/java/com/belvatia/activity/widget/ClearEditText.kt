/*
 * Keeps the clear icon in the end drawable slot in step with focus, text and the show flag. The
 * text watcher, onFocusChanged and setShowClearButton all call updateClearButton. onTouchEvent
 * takes an ACTION_UP in the end strip as a tap on the icon.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import com.belvatia.xxb.literacy.R

/**
 * An EditText with a clear button at its end while it has focus and text; a tap on the button
 * empties it. setShowClearButton(false) turns the button off.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle) :
    EditText(context, attrs, defStyleAttr) {

    /**
     * The bounds are set once, here, because setCompoundDrawables draws each drawable at the
     * bounds it already has.
     */
    private val clearDrawable: Drawable = context.getDrawable(R.drawable.ic_edit_clear)!!.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }
    private var showClearButton = true

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = updateClearButton()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    fun setShowClearButton(show: Boolean) {
        showClearButton = show
        updateClearButton()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateClearButton()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The tap zone is the icon's width inside the right padding. Slot 2 is the one
        // updateClearButton sets to the icon or to null.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
            event.x >= width - paddingRight - clearDrawable.bounds.width()) {
            // Emptying the text fires afterTextChanged, which hides the icon again.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun updateClearButton() {
        val visible = showClearButton && hasFocus() && !text.isNullOrEmpty()
        // Keeps the other three slots as they are and replaces only the end one.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], if (visible) clearDrawable else null, compoundDrawables[3])
    }
}
