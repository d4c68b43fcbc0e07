// Stand-in for com.belvatia.keyboard.KeyboardHelper, the helper of the app's custom input keyboard.
// Plain: no custom keyboard is ever shown here, so hide() has nothing to hide.
package com.belvatia.keyboard

class KeyboardHelper private constructor() {
    fun hide() {
    }

    companion object {
        val instance = KeyboardHelper()
    }
}
