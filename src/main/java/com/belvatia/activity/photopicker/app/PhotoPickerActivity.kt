package com.belvatia.activity.photopicker.app

import android.content.Intent
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.base.BaseActivity

/**
 * A screen that takes photos through its PhotoPicker and gets them back in takeSuccess, or
 * takeFail / takeCancel.
 */
abstract class PhotoPickerActivity : BaseActivity() {

    private val picker by lazy { PhotoPicker(this) }

    fun getPhotoPicker() = picker

    open fun takeSuccess(result: TResult) {}

    open fun takeFail(result: TResult?, msg: String) {}

    open fun takeCancel() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        picker.onActivityResult(requestCode, resultCode)
    }
}
