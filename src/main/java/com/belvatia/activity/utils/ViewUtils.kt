/*
 * Ties a shadow view's visibility to how far a scroll view has scrolled.
 */
package com.belvatia.activity.utils

import android.view.View
import com.belvatia.activity.widget.ObservableScrollView

object ViewUtils {
    /** Shows the shadow while the scroll view is scrolled down from its top. */
    fun bindShadow(shadow: View?, scrollView: ObservableScrollView) {
        // Replaces any earlier scroll listener; the shadow changes only on scroll events, and a
        // null shadow is left alone.
        scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            shadow?.visibility = if (scrollY > 0) View.VISIBLE else View.GONE
        }
    }
}
