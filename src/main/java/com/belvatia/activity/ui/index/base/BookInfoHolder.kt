/*
 * Holds book fields and hands itself to the binder on invalidate; a null binder makes that a
 * no-op.
 */
package com.belvatia.activity.ui.index.base

import android.view.View
import com.belvatia.activity.widget.GeneralBookCover

class BookInfoHolder(private val binder: BookInfoBinder?) : BookInfo {
    override var edition: String = ""
    override var gradeTerm: String = ""
    override var cover: String = ""
    /**
     * Fixed at -1 and null, so BookCoverBinder shows no icon and hides the button.
     */
    override val iconRes: Int = -1
    override val buttonText: String? = null
    override val clickListener: View.OnClickListener? = null
    override val placeholder: Int = GeneralBookCover.CoverDefaults.defaultPlaceholder()

    override fun invalidate() {
        binder?.bind(this)
    }
}
