/*
 * Extensions that wrap text in a SpannableString and style the range from start to end, end
 * exclusive; text inserted at either edge stays unstyled.
 */
package com.belvatia.activity.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

fun CharSequence.toSpannable() = SpannableString(this)

/**
 * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
 */
fun SpannableString.setForegroundColor(color: String, start: Int, end: Int) =
    setSpan(ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

/**
 * The true flag makes the size count in density-independent pixels.
 */
fun SpannableString.setAbsoluteSize(sizeSp: Int, start: Int, end: Int) =
    setSpan(AbsoluteSizeSpan(sizeSp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

fun SpannableString.setBold(start: Int, end: Int) =
    setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
