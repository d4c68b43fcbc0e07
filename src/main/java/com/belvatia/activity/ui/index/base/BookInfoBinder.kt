/*
 * Pushes a BookInfo's current values onto views; BookInfoHolder.invalidate calls bind.
 */
package com.belvatia.activity.ui.index.base

interface BookInfoBinder {
    fun bind(info: BookInfo)
}
