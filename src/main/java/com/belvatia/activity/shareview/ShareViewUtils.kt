package com.belvatia.activity.shareview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import com.belvatia.activity.AppLike
import com.belvatia.activity.RxUtils
import com.belvatia.activity.http.repository.ShareRepository
import com.belvatia.activity.shareview.base.ShareView
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.AppStorage
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.activity.utils.QrCodeGenerator
import com.belvatia.activity.widget.FullScreenShareLayout
import com.belvatia.xxb.literacy.R
import com.umeng.socialize.UMShareListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

object ShareViewUtils {

    fun showPractiseShareView(activity: BaseActivity?, totalStudyDay: Int, shareImageUrl: String? = null, listener: UMShareListener? = null){
        // A null activity returns at once, so no loading indicator is shown and nothing else runs.
        activity ?: return
        // The loading indicator stays up until one of the failure branches or addShareLayout hides
        // it.
        activity.showLoading()
        RxUtils.scopeOf(activity).launch {
            val linkRes = ShareRepository.instance.getQRCodeUrlByCt(1, "10000")
            // The success check and the exception check below are separate, so each is handled on
            // its own.
            if(linkRes.isSuccess){
                linkRes.value?.let {
                    val logo = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_qr_logo)
                    // The QR code encodes the link's data at 300 by 300 pixels, with the logo
                    // decoded from the app resources.
                    val qrBitmap = QrCodeGenerator.createQrCode(it.data, 300, 300, logo)
                    // The share view reaches this listener through the builder's setCallback, and
                    // the listener attaches the callback that either reports failure or hands back
                    // the rendered poster bitmap.
                    val shareViewListener = object : ShareView.ShareViewListener{
                        override fun onShareViewCreated(shareView: ShareView) {
                            shareView.setShareCallback(object : ShareView.ShareCallback{
                                override fun onShareFailed() {
                                    // The work is posted to the UI thread so that hideLoading and
                                    // the toast run on the main thread, whichever thread the
                                    // callback comes from.
                                    activity.runOnUiThread {
                                        activity.hideLoading()
                                        activity.toast("生成分享海报失败")
                                    }
                                }

                                override fun onBitmapReady(bitmap: Bitmap) {
                                    // The coroutine is tied to the activity's scope; the saving
                                    // itself is then moved off the main thread by the Rx chain in
                                    // saveAndShareBitmap.
                                    RxUtils.scopeOf(activity).launch {
                                        saveAndShareBitmap(bitmap, activity)
                                    }
                                }
                            })
                        }
                    }
                    // The pattern gives a four-digit year, a two-digit month and a two-digit day,
                    // joined by dots.
                    val dateStr = DateUtils.now().toString("yyyy.MM.dd")
                    val builder = FullScreenShareView.Builder(activity)
                    builder.setScore(totalStudyDay)
                    builder.setShareImageUrl(shareImageUrl)
                    builder.setQrBitmap(qrBitmap)
                    builder.setUserInfo(AppLike.getInstance().getAvatar(), dateStr, AppLike.getInstance().getUserName())
                    builder.setCallback(shareViewListener)
                    builder.build()
                }
            }
            if(linkRes.exception != null){
                activity.runOnUiThread {
                    activity.hideLoading()
                    activity.toast("获取二维码链接失败")
                }
            }
        }
    }

    // Saves the poster to a file in the background, then shows it; an empty path means saving failed.
    private fun saveAndShareBitmap(bitmap: Bitmap, activity: BaseActivity) {
        val observable = Observable.create<String> {
            // The current time in milliseconds makes the file name, so saves made in different
            // milliseconds never share a file.
            val imagePath = AppStorage.rootDir() + "share_${System.currentTimeMillis()}.png"
            // The bitmap is written as a PNG at quality 100.
            it.onNext(if(ImageUtils.saveAsPng(bitmap, imagePath, 100)) imagePath else "")
            it.onComplete()
        }

        // Saving runs on the io scheduler and the result is delivered on the main thread, so the
        // UI calls inside the handlers are made on the main thread.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            if (it.isEmpty()) {
                activity.hideLoading()
                activity.toast("生成分享海报失败")
            } else {
                addShareLayout(it, activity)
            }
        }, {
            activity.hideLoading()
            activity.toast("生成分享海报失败")
        })
    }

    /**
     * The layout is added with MATCH_PARENT in both dimensions, so it covers the whole window
     * above the existing content.
     */
    private fun addShareLayout(path: String, activity: BaseActivity){
        (activity.window.decorView as? ViewGroup ?: activity.findViewById<ViewGroup>(android.R.id.content))?.let {
            (activity.window.decorView as? ViewGroup)?.addView(FullScreenShareLayout(activity).apply { setShareImage(path) },
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT))
            // Loading is hidden only after the layout has been added, which ends the flow that
            // began with showLoading.
            activity.hideLoading()
        }
    }

}
