/*
 * Anchors XXBBaseDialog's window to the bottom and adds a show that uses the fragment's child
 * fragment manager, tagged with the subclass's simple name.
 */
package com.belvatia.activity.widget.dialog

import android.view.Gravity
import androidx.fragment.app.Fragment

/**
 * A dialog that rises from the bottom of the screen.
 */
abstract class XXBBaseBottomDialog : XXBBaseDialog() {

    override fun getGravity() = Gravity.BOTTOM

    fun show(fragment: Fragment) {
        show(fragment.childFragmentManager, javaClass.simpleName)
    }
}
