/*
 * Inflates the confirm layout on a transparent window and wires both buttons in init, so either
 * button closes the dialog even if no listener is ever set. setLeftButton and setRightButton
 * rewire the same views through setButton, which replaces the earlier click handler.
 */
package com.belvatia.activity.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.belvatia.xxb.literacy.R

/**
 * A title, a message and two buttons; a button runs its listener and closes the dialog.
 */
class ConfirmDialog(context: Context) : Dialog(context) {

    init {
        setContentView(R.layout.dialog_confirm)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Default wiring leaves the layout's own labels in place, and a tap only dismisses.
        setButton(R.id.confirm_left, null, null)
        setButton(R.id.confirm_right, null, null)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.confirm_title).apply { text = title; visibility = View.VISIBLE }
    }

    fun setContent(content: String) {
        findViewById<TextView>(R.id.confirm_content).text = content
    }

    fun setLeftButton(text: String, listener: View.OnClickListener?) = setButton(R.id.confirm_left, text, listener)

    fun setRightButton(text: String, listener: View.OnClickListener?) = setButton(R.id.confirm_right, text, listener)

    private fun setButton(id: Int, text: String?, listener: View.OnClickListener?) {
        findViewById<TextView>(id).apply {
            // A null text keeps whatever label the button already shows.
            if (text != null) this.text = text
            setOnClickListener {
                listener?.onClick(it)
                // The listener runs before dismiss, so the dialog is still showing while it works.
                dismiss()
            }
        }
    }
}
