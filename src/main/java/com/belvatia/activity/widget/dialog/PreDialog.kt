/*
 * Wires the cancel and start buttons in init. confirm stores the start action, which is read at
 * tap time, so it can be set after construction or replaced.
 */
package com.belvatia.activity.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.belvatia.xxb.literacy.R

/**
 * Before practising: get paper and pen ready. The start button closes it and runs the confirm
 * action; the cancel button only closes it.
 */
class PreDialog(context: Context) : Dialog(context) {

    private var onConfirm: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_practise_pre)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.pre_dialog_cancel_tv).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.pre_dialog_start_tv).setOnClickListener {
            // Dismisses before running the action, so anything the action opens appears with this
            // dialog already closing.
            dismiss()
            onConfirm?.invoke()
        }
    }

    fun confirm(action: () -> Unit) {
        onConfirm = action
    }
}
