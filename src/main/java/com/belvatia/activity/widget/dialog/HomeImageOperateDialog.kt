/*
 * Shows a banner's image in a dialog. init must be called before show to load the image and attach
 * the jump; without it only the close button does anything.
 */
package com.belvatia.activity.widget.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.JumpUtils
import com.belvatia.xxb.literacy.R

/**
 * The popup image of a banner: tapping the image opens the banner's page, the close button closes it.
 */
class HomeImageOperateDialog(private val activity: BaseActivity) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_home_image_operate)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<ImageView>(R.id.operate_close_iv).setOnClickListener { dismiss() }
    }

    fun init(banner: BannerImagesBean.Banner) {
        val image = findViewById<ImageView>(R.id.operate_image_iv)
        XXBImageLoader.getInstance().load(activity, banner.image.url, image)
        // The jump uses the activity given to the constructor, and the dialog closes after it.
        image.setOnClickListener {
            JumpUtils.jumpByBanner(activity, banner)
            dismiss()
        }
    }
}
