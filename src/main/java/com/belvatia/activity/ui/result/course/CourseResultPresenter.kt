/*
 * Posts the finished sub-section's content logs and fills the result screen from the server's
 * answer. start must run first: it reads the intent, decodes the content list, sends it with a
 * score from ScoreCalculator, then renders the report, the like state and the bottom button. The
 * later callbacks share the state start leaves behind: the sub-section id for evaluations,
 * evaluation and likeCount for the like buttons, and canReceive for the bottom button. pendingHint
 * holds the scholarship hint until the window has focus, and it is shown at most once.
 */
package com.belvatia.activity.ui.result.course

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.belvatia.activity.RxUtils
import com.belvatia.activity.data.model.course.ContentReportBean
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.http.repository.QuestionRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.http.repository.ScholarRepository
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.literacy.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch

/**
 * Posts the sub-section's content logs (from the intent CourseResultActivity.start makes) and shows
 * the report the server computes from them; like / not like, and the bottom button that receives
 * the day's scholarship or closes the report.
 */
class CourseResultPresenter(private val activity: BaseActivity, private val view: CourseResultView) : CourseResultPresenterApi {

    /**
     * start reads the intent under these keys, so whoever builds the intent must use the same
     * names.
     */
    companion object {
        const val EXTRA_SUBSECTION_ID = "subsection_id"
        const val EXTRA_MIX_ID = "mix_id"
        const val EXTRA_CONTENTS = "contents"
        const val EXTRA_STUDY_LENGTH = "study_length"

        /**
         * The values of evaluation: they come from the server's report, go back to
         * submitCourseEvaluation, and any value other than LIKED or NOT_LIKED renders as neutral.
         */
        private const val NONE = 0
        private const val LIKED = 1
        private const val NOT_LIKED = 2

        /** Codes of sign_and_receive: today's scholarship is taken; no report of today earns one. */
        private const val LIMIT_TODAY = 2001
        private const val LIMIT_NOT_TODAY = 2002
    }

    private val scope = RxUtils.scopeOf(activity)
    private var subsectionId = 0
    private var evaluation = NONE
    private var likeCount = 0
    /**
     * True only while start has seen a receivable scholarship and no receive attempt has ended in
     * success or a limit; it decides whether the bottom button receives or closes.
     */
    private var canReceive = false
    /**
     * Set when a scholarship can be received and cleared as soon as it is shown, so the alert
     * appears once per report.
     */
    private var pendingHint: String? = null

    override fun start() {
        val intent = activity.intent
        subsectionId = intent.getIntExtra(EXTRA_SUBSECTION_ID, 0)
        // A missing extra decodes "[]", giving an empty list that is still posted.
        val contents: List<SubSectionDetailBean2.Content> = Gson().fromJson(intent.getStringExtra(EXTRA_CONTENTS) ?: "[]",
            object : TypeToken<List<SubSectionDetailBean2.Content>>() {}.type)
        view.showLoading()
        scope.launch {
            // A missing mix id is sent as "" and the study length as a string, for example 0
            // becomes "0".
            val resource = ResultRepository.instance.uploadSubSectionContentLogs(subsectionId, intent.getStringExtra(EXTRA_MIX_ID) ?: "",
                ScoreCalculator.calculateScore(contents), Gson().toJson(contents), intent.getIntExtra(EXTRA_STUDY_LENGTH, 0).toString())
            view.hideLoading()
            // On failure only a toast is shown, so evaluation stays NONE and canReceive stays
            // false; a bottom tap then just finishes.
            val data = resource.value?.data ?: return@launch view.toast(resource.exception?.msg)
            view.renderReport(data.contents ?: emptyList(), data.report)
            evaluation = data.evaluation
            likeCount = data.likeCount
            // The state comes from the server, so it is drawn without the animation kept for taps.
            showEvaluation(false)
            renderBottom(data.scholarship)
        }
    }

    private fun showEvaluation(animated: Boolean) {
        when (evaluation) {
            LIKED -> view.setLikedState(animated)
            NOT_LIKED -> view.showNotLiked()
            else -> view.showNeutral()
        }
        view.setLikeCount(likeCount)
    }

    private fun renderBottom(scholarship: ContentReportBean.Scholarship?) {
        // A null scholarship counts as not receivable.
        canReceive = scholarship?.canReceive == true
        if (canReceive) {
            view.renderBottomButton(Color.parseColor("#FF973D"), "领取奖学金", ContextCompat.getDrawable(activity, R.drawable.ic_course_result_coin))
            // scholarship is non-null here because canReceive was true; leftToday is inserted as
            // the server sends it.
            pendingHint = "今天还可以领取${scholarship!!.leftToday}次奖学金"
            // If the window already has focus, no focus change will come to show the hint, so it
            // is shown now; otherwise the next onWindowFocusChanged(true) shows it.
            if (activity.hasWindowFocus()) onWindowFocusChanged(true)
        } else {
            view.renderBottomButton(Color.parseColor("#3BA1FF"), "完成", null)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // With no pending hint nothing happens; losing focus keeps the hint waiting for the next
        // gain.
        val hint = pendingHint ?: return
        if (hasFocus) {
            pendingHint = null
            view.showBottomAlert(ContextCompat.getDrawable(activity, R.drawable.ic_course_result_coin), hint)
        }
    }

    /**
     * Tapping like while liked sends NONE, so the button toggles the evaluation off.
     */
    override fun onLikeClick() = evaluate(if (evaluation == LIKED) NONE else LIKED)

    override fun onUnlikeClick() = evaluate(if (evaluation == NOT_LIKED) NONE else NOT_LIKED)

    /**
     * Local state changes only after the server accepts the value, so a failed request leaves the
     * count and buttons as they were.
     */
    private fun evaluate(value: Int) {
        scope.launch {
            val resource = QuestionRepository.instance.submitCourseEvaluation(subsectionId.toLong(), value)
            if (!resource.isSuccess) return@launch view.toast(resource.exception?.msg)
            // The old like is taken off and the new one added, for example 10 likes: LIKED to
            // NOT_LIKED gives 9, NONE to LIKED gives 11, LIKED to LIKED cannot happen because the
            // toggle sends NONE.
            if (evaluation == LIKED) likeCount--
            if (value == LIKED) likeCount++
            evaluation = value
            showEvaluation(true)
        }
    }

    override fun onBottomButtonClick() {
        // Without a receivable scholarship the button is the plain finish button: it closes with
        // RESULT_OK.
        if (!canReceive) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
            return
        }
        scope.launch {
            val resource = ScholarRepository.instance.signAndReceiveScholarship()
            // null when the request succeeded.
            val code = resource.exception?.code
            when {
                resource.isSuccess -> view.toast("奖学金领取成功")
                // Both limit codes end the same way as a success: the alert and the button go
                // away. Any other error returns early, so the button stays for another try.
                code == LIMIT_TODAY || code == LIMIT_NOT_TODAY -> view.showScholarLimit(code == LIMIT_TODAY)
                else -> return@launch view.toast(resource.exception?.msg)
            }
            canReceive = false
            view.dismissBottomAlert()
            view.hideBottomButton()
        }
    }

    override fun onExamItemClick(records: List<SubjectExamResultBean.Record>, position: Int, examId: Int, mixId: String?,
                                 report: SubSectionReportBean.Data, list: List<SubSectionDetailBean2.Content>) {
        // A position outside the records is ignored; otherwise a toast gives the question's index
        // and whether it was answered right.
        val record = records.getOrNull(position) ?: return
        view.toast("第${record.index}题${if (record.isRight) "答对了" else "答错了"}")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
