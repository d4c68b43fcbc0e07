package com.belvatia.activity.widget.completion

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A fill-in-the-blank text: its blanks take the answers. */
class CompletionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    /** The answer of one blank. */
    class CompletionBean
}
