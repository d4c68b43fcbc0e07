/*
 * Renders a fixed-layout share card with the user's avatar, name, date, a QR bitmap, a rounded
 * share image and the score drawn as one digit image per character. The nested Builder collects
 * these values and applies them to a single view in build(). The two network image loads each
 * increment loadedCount, and the listener's onLoaded fires once both have reported, whether or not
 * they succeeded.
 */
package com.belvatia.activity.shareview

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.activity.AppLike
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.shareview.base.Mode
import com.belvatia.activity.shareview.base.ShareView.ShareViewListener
import com.belvatia.activity.shareview.base.ShareViewBase
import com.belvatia.xxb.literacy.R

class FullScreenShareView: ShareViewBase {

    override fun getMode(): Mode? {
        return Mode.FIXED_750
    }

    private var headImageView: ImageView? = null
    private var dateTextView: TextView? = null
    private var nameTextView: TextView? = null
    private var qrImageView: ImageView? = null
    private var scoreLayout: LinearLayout? = null
    private var shareImageView: ImageView? = null
    private var holdTextView: TextView? = null
    /**
     * Set by the Builder in build(); if it is still null when a load reaches the count, nobody is
     * notified.
     */
    private var callback: ShareViewListener? = null
    // Counts finished image loads; the callback fires once both the avatar and the share image are done
    private var loadedCount = 0

    constructor(context: Context): super(context, R.layout.layout_full_screen_share_view)

    /**
     * Each view is looked up by id in the inflated layout; a field stays null if its id is
     * missing, and the setters then skip that view through safe calls.
     */
    override fun bindViews(view: View) {
        headImageView = view.findViewById(R.id.full_screen_share_head_iv)
        dateTextView = view.findViewById(R.id.full_screen_date_tv)
        nameTextView = view.findViewById(R.id.full_screen_name_tv)
        qrImageView = view.findViewById(R.id.full_screen_qr_iv)
        scoreLayout = view.findViewById(R.id.full_screen_score_ll)
        shareImageView = view.findViewById(R.id.share_iv)
        holdTextView = view.findViewById(R.id.hold_tv)
    }

    fun setCallback(callback: ShareViewListener?) {
        this.callback = callback
    }

    fun setUserInfo(avatar: String?, date: String?, name: String?){
        // The caption embeds the app name from AppLike.
        holdTextView?.text = "我在${AppLike.getInstance().getAppName()}练字"
        dateTextView?.text = date
        nameTextView?.text = name
        // The listener counts the load whether isSuc is true or false, so a failed avatar still
        // lets onLoaded fire; ic_user_avatar_holder is passed as the placeholder.
        XXBImageLoader.getInstance().load(context, avatar, headImageView, R.mipmap.ic_user_avatar_holder, listener = { isSuc ->
            loadedCount++
            if(loadedCount >= 2){
                callback?.onLoaded(this)
            }
        })
    }

    fun setShareImageUrl(url: String?){
        // Second counted load; corners get radius 10f and the image is stretched to fill with
        // FIT_XY.
        XXBImageLoader.getInstance().loadRoundImage(context, url, shareImageView, 10f, ImageLoadScaleType.TYPE_FIT_XY, listener = { isSuc ->
            loadedCount++
            if(loadedCount >= 2){
                callback?.onLoaded(this)
            }
        })
    }

    fun setQrBitmap(bitmap: Bitmap?){
        // A null bitmap leaves the QR view unchanged.
        bitmap?.let {
            qrImageView?.setImageBitmap(bitmap)
        }
    }

    /**
     * Digit images are appended to scoreLayout without clearing it, so each call adds more.
     * Example: 305 becomes "305", then [3, 0, 5], giving three ImageViews in that order.
     */
    fun showScore(score: Int){
        val str = score.toString()
        val digits = splitDigits(str)
        for (digit in digits) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val iv = ImageView(context)
            iv.setBackgroundResource(digitResource(digit))
            scoreLayout?.addView(iv, layoutParams)
        }
    }

    private fun splitDigits(src: String): MutableList<Int> {
        val result = mutableListOf<Int>()
        for (c in src) {
            // Char minus Char gives the digit value; a minus sign from a negative score yields -3,
            // which digitResource maps to the zero image.
            result.add(c - '0')
        }
        return result
    }

    private fun digitResource(digit: Int): Int {
        // Values 1 to 9 map to their own images; 0 and any other value fall through to s_00.
        return when(digit){
            1 -> R.mipmap.full_screen_share_s_01
            2 -> R.mipmap.full_screen_share_s_02
            3 -> R.mipmap.full_screen_share_s_03
            4 -> R.mipmap.full_screen_share_s_04
            5 -> R.mipmap.full_screen_share_s_05
            6 -> R.mipmap.full_screen_share_s_06
            7 -> R.mipmap.full_screen_share_s_07
            8 -> R.mipmap.full_screen_share_s_08
            9 -> R.mipmap.full_screen_share_s_09
            else -> R.mipmap.full_screen_share_s_00
        }
    }

    class Builder(context: Context){

        /**
         * The view is created once here, so calling build() again reapplies the values to the same
         * view, appending more score digits and counting loads again.
         */
        private val view = FullScreenShareView(context)
        /**
         * A score left at 0 is drawn as a single zero digit; the other fields stay null until set.
         */
        private var score = 0
        private var dateText: String? = null
        private var nameText: String? = null
        private var avatarUrl: String? = null
        private var qrBitmap: Bitmap? = null
        private var callback: ShareViewListener? = null
        private var shareImageUrl: String? = null

        fun setCallback(callback: ShareViewListener?): Builder {
            this.callback = callback
            return this
        }

        fun setShareImageUrl(shareImageUrl: String?): Builder{
            this.shareImageUrl = shareImageUrl
            return this
        }

        fun setScore(score: Int): Builder {
            this.score = score
            return this
        }

        fun setUserInfo(avatarUrl: String?, dateText: String?, nameText: String?): Builder {
            this.avatarUrl = avatarUrl
            this.dateText = dateText
            this.nameText = nameText
            return this
        }

        fun setQrBitmap(bitmap: Bitmap?): Builder {
            this.qrBitmap = bitmap
            return this
        }

        fun build(): FullScreenShareView {
            // Order here: share image load, callback, score digits, QR bitmap, then the avatar
            // load, which is the second of the two loads onLoaded waits for.
            view.setShareImageUrl(shareImageUrl)
            view.setCallback(this.callback)
            view.showScore(score)
            view.setQrBitmap(qrBitmap)
            view.setUserInfo(avatarUrl, dateText, nameText)
            return view
        }
    }
}
