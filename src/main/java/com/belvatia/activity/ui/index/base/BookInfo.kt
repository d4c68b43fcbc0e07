/*
 * Book data for a header view; presenters write the mutable fields, then call invalidate to
 * redraw.
 */
package com.belvatia.activity.ui.index.base

import android.view.View

/**
 * 描述书本信息的接口
 */
interface BookInfo {
    var edition: String
    var gradeTerm: String
    var cover: String
    val iconRes: Int
    val buttonText: String?
    val clickListener: View.OnClickListener?
    val placeholder: Int

    fun invalidate()
}
