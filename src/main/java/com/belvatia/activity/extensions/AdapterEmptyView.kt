/*
 * Builds an empty-state view for a BaseQuickAdapter, sets its image and text, optionally sets its
 * container background, and installs it as the adapter's empty view. The two functions take the
 * same steps and differ only in which layout they inflate.
 */
package com.belvatia.activity.extensions

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.xxb.literacy.R

fun <K, T : BaseViewHolder> BaseQuickAdapter<K ,T>.defaultEmptyView(
        target: RecyclerView,
        imageResId: Int = R.mipmap.course_ic_course_list_empty,
        emptyText: String = "",
        backgroundColor: Int = -1): View {
    // Passing target as parent with attachToRoot false gives the view the RecyclerView's layout
    // params without adding it to the RecyclerView.
    val emptyView = LayoutInflater.from(target.context).inflate(R.layout.recycler_default_loading_layout_empty, target, false)
    emptyView.findViewById<ImageView>(com.belvatia.activity.R.id.empty_image).setImageResource(imageResId)
    emptyView.findViewById<TextView>(com.belvatia.activity.R.id.empty_text).text = emptyText
    // -1 means keep the layout's own background; -1 is also the ARGB int for opaque white, so
    // passing white leaves the background unchanged.
    if(backgroundColor != -1){
        emptyView.findViewById<FrameLayout>(com.belvatia.activity.R.id.empty_fl).setBackgroundColor(backgroundColor)
    }
    this.emptyView = emptyView
    return this.emptyView
}

fun <K, T : BaseViewHolder> BaseQuickAdapter<K ,T>.defaultEmptyViewFullView(
        target: RecyclerView,
        imageResId: Int = R.mipmap.course_ic_course_list_empty,
        emptyText: String = "",
        backgroundColor: Int = -1): View {
    // Same steps as above, but inflating the full empty layout.
    val emptyView = LayoutInflater.from(target.context).inflate(R.layout.recycler_empty_layout, target, false)
    emptyView.findViewById<ImageView>(com.belvatia.activity.R.id.empty_image).setImageResource(imageResId)
    emptyView.findViewById<TextView>(com.belvatia.activity.R.id.empty_text).text = emptyText
    if(backgroundColor != -1){
        emptyView.findViewById<FrameLayout>(com.belvatia.activity.R.id.empty_fl).setBackgroundColor(backgroundColor)
    }
    this.emptyView = emptyView
    return this.emptyView
}
