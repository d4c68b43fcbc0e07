/*
 * Renders a BookInfo into an inflated view: each bind looks up the cover, edition, grade text and
 * function button by id under rootView and writes the info's values into them, so binding again
 * after the info changes refreshes the screen.
 */
package com.belvatia.activity.ui.index.base

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvatia.activity.R
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.activity.widget.GeneralBookCover

/**
 * A null rootView makes every lookup yield null, so bind then does nothing.
 */
class BookCoverBinder(private val context: Context, private val rootView: View?) : BookInfoBinder {
    override fun bind(info: BookInfo) {
        if (info.cover.isNotEmpty()) {
            rootView?.findViewById<GeneralBookCover>(R.id.bookCoverCl)?.apply {
                setImageByUrl(info.cover)
                setStatus(info.placeholder)
            }
            rootView?.findViewById<GeneralBookCover>(R.id.bookCoverCl)?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE, so an empty cover URL keeps the cover's space in the
            // layout.
            rootView?.findViewById<GeneralBookCover>(R.id.bookCoverCl)?.visibility = View.INVISIBLE
        }
        rootView?.findViewById<TextView>(R.id.bookEdition)?.text = info.edition
        rootView?.findViewById<TextView>(R.id.bookGrade)?.text = info.gradeTerm
        if (info.iconRes != -1) {
            ContextCompat.getDrawable(context, info.iconRes)?.apply {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size first.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                rootView?.findViewById<CommonShapeButton>(R.id.bookFunc)?.setCompoundDrawables(this, null, null, null)
            }
        } else {
            rootView?.findViewById<CommonShapeButton>(R.id.bookFunc)?.setCompoundDrawables(null, null, null, null)
        }
        if (info.buttonText.isNullOrEmpty()) {
            // A null or empty buttonText hides the button, though its click listener is still set
            // below.
            rootView?.findViewById<CommonShapeButton>(R.id.bookFunc)?.visibility = View.INVISIBLE
        } else {
            rootView?.findViewById<CommonShapeButton>(R.id.bookFunc)?.text = info.buttonText
            rootView?.findViewById<CommonShapeButton>(R.id.bookFunc)?.visibility = View.VISIBLE
        }
        rootView?.findViewById<CommonShapeButton>(R.id.bookFunc)?.setOnClickListener(info.clickListener)
    }
}
