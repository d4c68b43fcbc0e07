/*
 * Wires the cancel and open buttons in init. The open action comes from confirm and is looked up
 * only when the button is tapped, so a later call replaces it.
 */
package com.belvatia.activity.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.belvatia.xxb.literacy.R

/**
 * This content is for members: the button closes it and runs the confirm action (the VIP
 * centre); the cancel button only closes it.
 */
class VipDialog(context: Context) : Dialog(context) {

    private var onConfirm: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_practise_vip)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.vip_dialog_cancel_tv).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.vip_dialog_open_tv).setOnClickListener {
            // The dialog closes first; the stored action, if any, then runs.
            dismiss()
            onConfirm?.invoke()
        }
    }

    fun confirm(action: () -> Unit) {
        onConfirm = action
    }
}
