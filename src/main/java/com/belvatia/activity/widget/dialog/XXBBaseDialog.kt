/*
 * Base DialogFragment whose subclasses supply a layout and bind it in initView, which
 * onViewCreated calls once the view exists. Window styling happens in onStart, when the dialog's
 * window exists: a transparent background, full width, the subclass's gravity and an optional
 * animation. Objects registered with addReleasable are released in onDestroy.
 */
package com.belvatia.activity.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A dialog of its own layout at getGravity, full width; what it holds through addReleasable is
 * released when it is destroyed.
 */
abstract class XXBBaseDialog : DialogFragment() {

    interface Releasable {
        fun release()
    }

    private val releasables = mutableListOf<Releasable>()
    /**
     * Held here because the dialog may not exist yet when setCanceledOnTouchOutside is called;
     * onStart applies it.
     */
    private var canceledOnTouchOutside = true

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View, bundle: Bundle?)

    open fun getGravity() = Gravity.CENTER

    /** A window animation style, or 0 for none. */
    open fun getAnimStyle() = 0

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        canceledOnTouchOutside = cancel
        dialog?.setCanceledOnTouchOutside(cancel)
    }

    /**
     * Duplicates are kept, so an object added twice is released twice.
     */
    fun addReleasable(releasable: Releasable) {
        releasables.add(releasable)
    }

    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, javaClass.simpleName)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Reapplies the stored flag on every start, which covers calls made before the dialog was
        // created.
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // MATCH_PARENT width with WRAP_CONTENT height makes the dialog as wide as its window
            // allows and as tall as its content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(getGravity())
            if (getAnimStyle() != 0) setWindowAnimations(getAnimStyle())
        }
    }

    override fun onDestroy() {
        // Release runs before super.onDestroy, and the list is then emptied so it holds no
        // references after destruction.
        releasables.forEach { it.release() }
        releasables.clear()
        super.onDestroy()
    }
}
