package com.belvatia.activity.widget.bottombar

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One tab of the BottomBar: its icon, its label and the colour list of the label (selected or not).
 */
class BottomBarTab(@DrawableRes val icon: Int, @StringRes val title: Int, @ColorRes val textColor: Int)
