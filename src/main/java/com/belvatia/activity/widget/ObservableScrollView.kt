package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

/** A ScrollView whose scrolling others follow through its scroll-change listener. */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs)
