/*
 * Shows a sub-section's course report: onCreate builds and starts the presenter, which then calls
 * the view methods here to fill the header, either an exam grid or a list of contents with audio,
 * the like/unlike bar and the bottom button. The activity itself runs the scroll-driven title bar,
 * audio playback for two kinds of list items, the award guide and a popup above the bottom button,
 * and hands every tap back to the presenter. playIndex, audioUrls, audioUrl and the last tapped
 * list info hold the shared audio state. Starting one kind of audio clears the playing flags of
 * the other, and pausing stops playback and clears both.
 */
package com.belvatia.activity.ui.result.course

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.eventbus.event.ReportEvent
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.track.EventTracker
import com.belvatia.activity.rxexoaudio.AudioSourceFactory
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.RxUtils
import com.belvatia.activity.utils.AppLogger
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.widget.CommonShapeButton
import com.belvatia.activity.widget.GuideHelper
import com.belvatia.activity.widget.dialog.ConfirmDialog
import com.belvatia.xxb.literacy.R
import com.google.gson.Gson
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.layout_course_result.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * 课结果页
 *
 */
class CourseResultActivity : BaseActivity(), CourseResultView {

    companion object {
        /**
         * Opens the report of a sub-section from its contents' logs (each with its score, -1 when
         * unscored, and an exam's records) and the seconds studied.
         */
        fun start(context: Context, subsectionId: Int, mixId: String, contents: List<SubSectionDetailBean2.Content>, studyLength: Int) {
            // The contents list travels as a Gson JSON string, so every Content must be
            // serializable by Gson; the extra keys are the presenter's own constants.
            context.startActivity(Intent(context, CourseResultActivity::class.java)
                .putExtra(CourseResultPresenter.EXTRA_SUBSECTION_ID, subsectionId)
                .putExtra(CourseResultPresenter.EXTRA_MIX_ID, mixId)
                .putExtra(CourseResultPresenter.EXTRA_CONTENTS, Gson().toJson(contents))
                .putExtra(CourseResultPresenter.EXTRA_STUDY_LENGTH, studyLength))
        }
    }

    /**
     * Set in onCreate before anything else uses it, so every call goes through a safe call in case
     * a callback arrives earlier.
     */
    private var presenter: CourseResultPresenterApi? = null
    /**
     * Height of the title bar after the status bar height is added in onCreate; it stays 0 when
     * that branch does not run.
     */
    private var titleBarHeight = 0
    /**
     * Remembers which status bar style is applied, so ImmersionBar is only re-initialised when the
     * scroll crosses the threshold and not on every scroll event.
     */
    private var scrolledPastThreshold = false

    /**
     * Filled by extractExamList from the last content of type 7. The click lambda reads it at
     * click time, so it reflects the latest extraction.
     */
    private var examId: Int = -1
    private var mixId: String? = null

    private val guideHelper = GuideHelper()

    private var resultAdapter: CourseResultAdapter2? = null

    /**
     * Index into audioUrls of the clip now playing; playAudioQueue advances it after each clip
     * ends or fails.
     */
    private var playIndex = 0
    private var audioUrls: List<String>? = null
    private var audioUrl: String? = null
    /**
     * The Chinese-text and ask-and-answer infos are the last list that was tapped, kept so the
     * reset methods can clear its playing flags and refresh its adapter later.
     */
    private var chineseTextInfo: CourseResultDetailAdapter2ChineseText.ChineseTextInfo? = null
    private var askAndAnswerInfo: CourseResultDetailAdapter2AskAndAnswer.AskAndAnswerInfo? = null
    private var examContent: SubSectionDetailBean2.Content? = null

    /**
     * Runs each time the bottom button is rendered. The one-second delay and the post let the
     * button be laid out first, so its height is known when the guide offset is set.
     */
    private fun checkReceiveAwardGuideShow() {
        RxUtils.scopeOf(this).launch {
            delay(1000)
            if (AppPrefStore.isSubjectClassReceiveAwardGuide()) {
                findViewById<CommonShapeButton>(R.id.bottom_btn).post({
                    val click: () -> Unit = { presenter?.onBottomButtonClick() }
                    // The horizontal offset is fixed at 57dp and the vertical one is half the
                    // button height, e.g. a 120px button gives 60px.
                    guideHelper.setOffset(
                        DimenUtils.dp2px(57f),
                        findViewById<CommonShapeButton>(R.id.bottom_btn).height / 2
                    )
                    // Tapping the guide does the same presenter action as tapping the button
                    // itself.
                    guideHelper.show(this@CourseResultActivity, findViewById<CommonShapeButton>(R.id.bottom_btn), 4, click)
                })
            }
        }
    }

    private fun listenerAskAndAnswerAudioPlay() {
        // Stops any audio, clears all items, then sets only the tapped item to the tapped state. A
        // position outside the list leaves every item cleared, and nothing plays.
        resultAdapter?.setOnAskAndAnswerAudioPlayListener { data ->
            RxExoAudio.instance.stop()
            askAndAnswerInfo = data
            data.list?.forEach {
                it.isPlaying = false
            }
            data.list?.let {
                if (data.position >= 0 && it.size > data.position) {
                    it[data.position].isPlaying = data.isPlaying
                    if (it[data.position].isPlaying) {
                        audioUrl = it[data.position].answerUrl
                        playAudioUrl()
                    }
                }
            }
            data.adapter?.notifyDataSetChanged()
        }
    }

    private fun listenerChineseTextAudioPlay() {
        // Same pattern as the ask-and-answer listener, but a Chinese-text item holds a list of
        // clips, which play in order from index 0.
        resultAdapter?.setOnChineseTextAudioPlayListener { data ->
            RxExoAudio.instance.stop()
            chineseTextInfo = data
            data.list?.forEach {
                it.isPlaying = false
            }
            data.list?.let {
                if (data.position >= 0 && it.size > data.position) {
                    it[data.position].isPlaying = data.isPlaying
                    if (it[data.position].isPlaying) {
                        audioUrls = it[data.position].audioList
                        playIndex = 0
                        playAudioQueue()
                    }
                }
            }
            data.adapter?.notifyDataSetChanged()
        }
    }

    private fun exitWithResult() {
        // Called before finishing, so the guide flag is consumed and the ReportEvent is posted
        // even when the user leaves through the back icon.
        setFingerTarget()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun enableToolbar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("精品课结果页")
        (CourseResultPresenter(this, this)).also {
            this.presenter = it
            it.start()
        }
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The title bar is made taller by the status bar height, and its content is pushed
            // down by the same amount, so the bar's background reaches under the status bar.
            // titleBarHeight is only recorded when the params are ConstraintLayout ones.
            study_report_title_fl?.layoutParams?.let {
                if (it is ConstraintLayout.LayoutParams) {
                    it.height = it.height + statusBarHeight
                    titleBarHeight = it.height
                }
            }
            study_report_title_content?.layoutParams?.let {
                if (it is FrameLayout.LayoutParams) {
                    it.setMargins(0, statusBarHeight, 0, 0)
                }
            }
        }
        study_report_nsv?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            // Computed once, when the listener is created, from titleBarHeight as set just above,
            // so this code must stay after the height adjustment. For example, a 200px bar gives a
            // threshold of 100px.
            private val threshold = titleBarHeight * 0.5
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                when {
                    !scrolledPastThreshold && Math.abs(scrollY) >= threshold -> {
                        ImmersionBar.with(this@CourseResultActivity).apply {
                            statusBarDarkFont(true, 0.2f)
                            statusBarColor(R.color.white)
                            navigationBarDarkIcon(true, 0.2f)
                        }.init()
                        scrolledPastThreshold = true
                    }
                    scrolledPastThreshold && Math.abs(scrollY) < threshold -> {
                        ImmersionBar.with(this@CourseResultActivity).apply {
                            statusBarDarkFont(false, 0.2f)
                            statusBarColor(R.color.white)
                            navigationBarDarkIcon(true, 0.2f)
                        }.init()
                        scrolledPastThreshold = false
                    }
                }
                // The background fades in with the scroll, e.g. a 200px bar at scrollY 50 gives
                // alpha 0.25. The back icon and title switch to their selected look past half the
                // bar height, 100px here. At or beyond the full height, alpha stays at 1.
                if (scrollY < study_report_title_fl.height) {
                    study_report_title_bg.alpha = scrollY.toFloat() / study_report_title_fl.height
                    study_report_back_iv.isSelected =
                        (scrollY.toDouble() > study_report_title_fl.height.toDouble() * 0.5)
                    study_report_title_tv.isSelected =
                        (scrollY.toDouble() > study_report_title_fl.height.toDouble() * 0.5)
                } else {
                    study_report_title_bg.alpha = 1f
                }
            }
        })
        bottom_like_iv.setOnClickListener {
            presenter?.onLikeClick()
        }
        bottom_like_tv.setOnClickListener {
            presenter?.onLikeClick()
        }
        bottom_unlike_ll.setClickListener {
            presenter?.onUnlikeClick()
        }
        bottom_btn.setOnClickListener {
            presenter?.onBottomButtonClick()
            // The guide is dismissed after the presenter has handled the tap, so a visible guide
            // never outlives the button press.
            guideHelper.dismiss()
        }
        study_report_back_iv?.setOnClickListener {
            exitWithResult()
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on the first open.
        EventTracker.track("a_page_subsection_report")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        presenter?.onWindowFocusChanged(hasFocus)
    }

    /**
     * Differs from showNeutral only in the unlike icon, which here shows the unliked drawable.
     */
    override fun showNotLiked() {
        bottom_like_iv.setImageResource(R.drawable.ic_course_result_like)
        bottom_like_iv.visibility = View.VISIBLE
        bottom_like_tv.setTextColor(Color.parseColor("#666666"))
        bottom_unlike_iv.setImageResource(R.drawable.ic_course_result_unliked)
    }

    override fun showNeutral() {
        bottom_like_iv.setImageResource(R.drawable.ic_course_result_like)
        bottom_like_iv.visibility = View.VISIBLE
        bottom_like_tv.setTextColor(Color.parseColor("#666666"))
        bottom_unlike_iv.setImageResource(R.drawable.ic_course_result_unlike)
    }

    override fun showScholarLimit(isToday: Boolean) {
        val message = if (isToday) {
            getString(R.string.course_scholar_limit_today)
        } else {
            getString(R.string.course_scholar_limit_not_today)
        }
        // Single-button dialog whose button has no action and only closes it; the message depends
        // on isToday.
        val dialog = ConfirmDialog(this).apply {
            setContent(message)
            setRightButton("我知道了", null)
            setCancelable(true)
        }
        dialog.show()
    }

    override fun setFingerTarget() {
        // Runs at most while the stored flag is true. The flag is cleared right after showing, so
        // later calls skip this block.
        if (AppPrefStore.isSubjectClassReceiveAwardGuide()) {
            guideHelper.show(this, study_report_back_iv, 3) {
                finish()
            }
            AppPrefStore.setSubjectClassReceiveAwardGuide(false)
            EventBus.getDefault().post(ReportEvent(3))
        }
    }

    override fun hideBottomButton() {
        bottom_btn.visibility = View.GONE
    }

    override fun dismissBottomAlert() {
        bottomAlertPopup?.dismiss()
    }

    override fun setLikedState(animated: Boolean) {
        if (animated) {
            // Decoding is asynchronous. The SVGA view is made visible and the static icon hidden
            // right away below, and onFinished swaps them back once the single loop has played.
            SVGAParser(this).decodeFromAssets("svga/course_report_like.svga", (object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val svgaDrawable = SVGADrawable(videoItem)
                    bottom_like_svga.also {
                        it.setLoops(1)
                        it.setCallback(object : SVGACallback {
                            override fun onPause() {
                            }

                            override fun onFinished() {
                                bottom_like_iv.setImageResource(R.drawable.ic_course_result_liked)
                                bottom_like_iv.visibility = View.VISIBLE
                                bottom_like_svga.visibility = View.INVISIBLE
                            }

                            override fun onStep(frame: Int, percentage: Double) {
                            }
                        })
                        it.setImageDrawable(svgaDrawable)
                        it.startAnimation()
                    }
                }

                override fun onError() {
                    AppLogger.log("some error happened in decode svga from assests: course_report_like.svga")
                }
            }))
            bottom_like_svga.visibility = View.VISIBLE
            bottom_like_iv.visibility = View.INVISIBLE
        } else {
            bottom_like_iv.setImageResource(R.drawable.ic_course_result_liked)
        }
        // Both the animated and the static path end with the liked text colour and the neutral
        // unlike icon.
        bottom_like_tv.setTextColor(Color.parseColor("#FF7157"))
        bottom_unlike_iv.setImageResource(R.drawable.ic_course_result_unlike)
    }

    override fun setLikeCount(count: Int) {
        // Counts above 9999 are capped, e.g. 12345 shows "9999+"; zero or a negative count shows
        // the plain label instead of a number.
        if (count > 0) {
            bottom_like_tv.text = if (count > 9999) "9999+" else count.toString()
        } else {
            bottom_like_tv.text = "赞"
        }
    }

    override fun renderReport(
        list: List<SubSectionDetailBean2.Content>,
        report: SubSectionReportBean.Data?
    ) {
        // With a null report nothing is rendered. The exam branch shows a score and a grid, and
        // the other branch shows stars, study time and the content list.
        report?.let {
            study_report_title_tv.text = it.barTitle
            study_report_home_title_tv.text = it.subSectionTitle
            study_report_great_tv.visibility = if (it.rankText == null) {
                View.GONE
            } else {
                study_report_great_tv.text = it.rankText
                View.VISIBLE
            }
            if (it.isExam) {
                study_report_anim_ll.setScore(it.subSectionScore)
                examRv.layoutManager = GridLayoutManager(this, 5)
                // Must run before examContent is read below, because extractExamList is what sets
                // it along with examId and mixId.
                val examDatas = extractExamList(list)
                val examRvAdapter = CourseExamAdapter(examDatas)
                examRvAdapter.setOnItemClickListener { _, _, position ->
                    presenter?.onExamItemClick(examDatas, position, examId, mixId, it, list)
                }
                examRv.adapter = examRvAdapter
                examRv.visibility = View.VISIBLE
                exam_info_cl?.visibility = View.VISIBLE
                exam_hold_line_iv?.visibility = View.VISIBLE
                examContent?.also { ec ->
                    exam_right_count_tv?.text = "答对${ec.rightCount}道"
                    // For example, count 10 and rightCount 7 show 3 wrong answers; a null count
                    // shows 0.
                    exam_error_count_tv?.text = "答错${(ec.count?.toInt()?.minus(ec.rightCount)) ?: 0}道"
                }
            } else {
                study_report_anim_ll.setStars(it.subSectionStar)

                study_report_time_l.text = "学习时长"
                study_report_time_r.text =  "${toMinutesCeil(it.studyLength)}分钟"

                resultRv.layoutManager = LinearLayoutManager(this)
                // The audio listeners are registered only after the adapter exists; before that
                // resultAdapter is null and the registration calls do nothing.
                resultAdapter = CourseResultAdapter2(list)
                resultRv.adapter = resultAdapter
                resultRv.visibility = View.VISIBLE

                listenerChineseTextAudioPlay()
                listenerAskAndAnswerAudioPlay()
                study_report_time_ll?.visibility = View.VISIBLE
            }
            // Both branches end in refreshStudyReportFloating, since renderVipPop only forwards to
            // it.
            if (it.subSectionStar == 0) {
                renderVipPop(it.vipPopInfo)
            } else {
                refreshStudyReportFloating()
            }
            // Runs after either branch, so a null or non-positive study length hides the time row
            // even though the non-exam branch made it visible.
            if ((it.studyLength ?: 0) <= 0) {
                study_report_time_ll.visibility = View.GONE
            }
        }
    }

    override fun renderVipPop(info: SubSectionReportBean.VipPopInfo?) {
        refreshStudyReportFloating()
    }

    /**
     * Rounds up to whole minutes, e.g. 61 seconds gives 2, 60 gives 1, and null gives 0.
     */
    private fun toMinutesCeil(seconds: Int?): Int {
        return if (seconds != null) {
            Math.ceil(seconds / 60.0).toInt()
        } else {
            0
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun extractExamList(contents: List<SubSectionDetailBean2.Content>): List<SubjectExamResultBean.Record> {
        var examList: List<SubjectExamResultBean.Record> = ArrayList()
        // Every content of type 7 overwrites the exam fields, so with several such contents the
        // last one wins.
        contents.forEach {
            if (it.type == 7) {
                examId = it.id
                mixId = it.mixId
                // only a mutable exam list replaces the one found so far
                (it.examList as? MutableList<SubjectExamResultBean.Record>)?.let { list ->
                    examList = list
                }
                examContent = it
            }
        }
        return examList
    }

    private fun playAudioQueue() {
        // Clears the ask-and-answer flags first, so only one list shows an item as playing.
        resetAskAndAnswerPlaying()
        audioUrls?.apply {
            // Past the last clip, the Chinese-text flags are cleared, so the item no longer shows
            // as playing.
            if (playIndex >= size) {
                resetChineseTextPlaying()
                return
            }
            get(playIndex)?.trim()?.also {
                // Both error and completion advance to the next clip, so one failing URL does not
                // stop the rest of the queue.
                RxExoAudio.instance.play(AudioSourceFactory.fromUrl(it)).subscribe({ },
                    Consumer {
                        playIndex++
                        playAudioQueue()
                    },
                    Action {
                        playIndex++
                        playAudioQueue()
                    }
                )
            }
        }
    }

    private fun playAudioUrl() {
        // Clears the Chinese-text flags first, then clears the ask-and-answer flags when the clip
        // ends or fails.
        resetChineseTextPlaying()
        audioUrl?.also {
            RxExoAudio.instance.play(AudioSourceFactory.fromUrl(it)).subscribe({ },
                Consumer {
                    resetAskAndAnswerPlaying()
                },
                Action {
                    resetAskAndAnswerPlaying()
                }
            )
        }
    }

    private fun resetChineseTextPlaying() {
        chineseTextInfo?.let { info ->
            info.list?.forEach {
                it.isPlaying = false
            }
            info.adapter?.notifyDataSetChanged()
        }
    }

    private fun resetAskAndAnswerPlaying() {
        askAndAnswerInfo?.let { info ->
            info.list?.forEach {
                it.isPlaying = false
            }
            info.adapter?.notifyDataSetChanged()
        }
    }

    private fun refreshStudyReportFloating() {
        // Does nothing while the floating icon is already shown; otherwise it asks V6Store.
        if (study_report_floating_iv.visibility == View.VISIBLE) {
            return
        }
        V6Store.instance.shouldShowReportVipPop()
    }

    override fun baseMode(): Boolean {
        return false
    }

    override fun enableLightStatusBar() = false

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the bottom alert so the popup is not left on the activity's window once it is
        // destroyed.
        bottomAlertPopup?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Stops audio and clears both lists' flags, so no item still shows as playing after the
        // user comes back.
        RxExoAudio.instance.stop()
        resetChineseTextPlaying()
        resetAskAndAnswerPlaying()
    }

    override fun provideLayout(): Int = R.layout.layout_course_result

    /**
     * Overrides with an empty body; this screen shows nothing for time or progress updates.
     */
    override fun onTimeChanged(time: String) {
    }

    override fun onProgress(progress: Int) {
    }

    override fun renderBottomButton(bgColor: Int, text: String, drawable: Drawable?) {
        bottom_btn.setBackgroundColor(bgColor)
        bottom_btn.text = text
        bottom_btn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        // The guide check is tied to rendering the button, so it is scheduled again each time the
        // presenter re-renders it.
        checkReceiveAwardGuideShow()
    }

    private var bottomAlertPopup: PopupWindow? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun showBottomAlert(drawable: Drawable?, text: String) {
        // Posted so the bottom button has been laid out and its width and height are real; a
        // finishing or destroyed activity is skipped.
        bottom_btn.post({
            if (isFinishing || isDestroyed) {
                return@post
            }

            var width = bottom_btn.width
            val popView = LayoutInflater.from(this).inflate(
                R.layout.layout_course_result_bottom_alert_pop,
                null
            )
            popView.findViewById<CommonShapeButton>(R.id.bottom_alert_csb)
                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            popView.findViewById<CommonShapeButton>(R.id.bottom_alert_csb).text = text
            // (1 shl 30) - 1 is the largest size a MeasureSpec can carry, so with AT_MOST the
            // popup measures at its natural size.
            val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                (1 shl 30) - 1,
                View.MeasureSpec.AT_MOST
            )
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                (1 shl 30) - 1,
                View.MeasureSpec.AT_MOST
            )
            popView.measure(widthMeasureSpec, heightMeasureSpec)
            val popW = popView.measuredWidth
            val popH = popView.measuredHeight
            // A popup wider than the button is capped to the button width; otherwise the popup's
            // own width is used for centring.
            if (popW > width) {
                popView.findViewById<CommonShapeButton>(R.id.bottom_alert_csb).maxWidth = width
            } else {
                width = popW
            }

            val tempPopup = bottomAlertPopup
            // Centres the popup over the button, e.g. a 300px button and a 200px popup give 50px.
            val xOffset = (bottom_btn.width - width) / 2
            // showAsDropDown places the popup below its anchor, so subtracting the button height,
            // the popup height and 4dp lifts it to sit 4dp above the button. For example, 48 + 40
            // + 12 px gives -100.
            val yOffset = -bottom_btn.height - popH - dpToPx(4).toInt()

            // A popup that is still showing ignores a new content view, so it is closed, takes the
            // new one and is shown again at the new offsets. Otherwise a fresh one is created and
            // shown.
            if (tempPopup == null || !tempPopup.isShowing) {
                bottomAlertPopup = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
                bottomAlertPopup?.apply {
                    isTouchable = true
                    isOutsideTouchable = false
                    setBackgroundDrawable(BitmapDrawable())
                    // Returning false leaves every touch to the popup's normal handling.
                    setTouchInterceptor { _, _ -> false }
                    showAsDropDown(bottom_btn, xOffset, yOffset)
                }
            } else {
                tempPopup.dismiss()
                tempPopup.contentView = popView
                tempPopup.showAsDropDown(bottom_btn, xOffset, yOffset)
            }
        })
    }

}
