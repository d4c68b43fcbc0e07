/*
 * Declares the callback that receives each measured soft-keyboard height together with the current
 * screen orientation.
 */
package com.belvatia.activity.utils.keyboard

interface KeyboardHeightListener {
    /**
     * height: how far the soft keyboard reaches up from the screen's bottom, in px (0 or less when
     * it is hidden); orientation: Configuration.ORIENTATION_*.
     */
    fun onKeyboardHeightChanged(height: Int, orientation: Int)
}
