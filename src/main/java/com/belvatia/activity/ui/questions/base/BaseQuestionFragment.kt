/*
 * Base for question fragments that passes navigation, refresh, reset, text and favourite changes
 * to an enclosing ExerciseParent, and keeps the analysis view, last-question and editable flags
 * for subclasses. onViewCreated hides the activity shadow, binds it to the subclass scroll view,
 * shows the loading state and registers on the default EventBus. onDestroyView releases the
 * analysis view and unregisters, so the subscription lasts only while the view exists. Status
 * events arrive on the main thread and go to the overridable onStatusNotify hook.
 */
package com.belvatia.activity.ui.questions.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.CallSuper
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.eventbus.events.StatusNotifyEvent
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.exercise.base.ExerciseParent
import com.belvatia.activity.utils.ViewUtils
import com.belvatia.activity.utils.keyboard.KeyboardUtils
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.analysis.AnalysisView
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.xxb.literacy.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("RestrictedApi")
abstract class BaseQuestionFragment : BaseFragment(), QuestionFragmentView {

    /**
     * Set only together with last, by setLastQuestionInfo.
     */
    private var explainVideoList: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
    private var last = false
    private var analysisView: AnalysisView? = null
    private var editable: Boolean = false

    override fun enableMultiStatus(): Boolean = true

    protected fun setPresenter(presenter: QuestionPresenter?) {}

    abstract fun getScrollView(): ObservableScrollView

    fun notifyParentNext() {
        getParent()?.onNext()
    }

    protected fun setAnalysisView(view: AnalysisView?) {
        this.analysisView = view
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    override fun showAnalysis() {
        analysisView?.showPlaying()
    }

    override fun hideAnalysis() {
        analysisView?.showStopped()
    }

    protected fun getAnalysisView(): AnalysisView? = analysisView

    fun getParent(): ExerciseParent? {
        // A parent fragment wins over the host activity. The result is null when neither
        // implements ExerciseParent, which makes every notify method a no-op.
        return (parentFragment as? ExerciseParent) ?: (activity as? ExerciseParent)
    }

    fun forwardText(text: String) {
        getParent()?.handleText(text)
    }

    fun notifyParentRefresh() {
        getParent()?.refresh()
    }

    fun scrollToTopNow() {
        // Posting defers the scroll until the view's queued layout work has run.
        getScrollView().let { it.post { it.scrollTo(0, 0) } }
    }

    protected fun getExplainVideos(): ArrayList<SubjectExerciseBean.ExplainVideo>? = explainVideoList

    protected fun isLastQuestion(): Boolean = last

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        analysisView?.release()
        // Pairs with the register in onViewCreated; subclasses must call super because of
        // CallSuper.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.run {
            shadow?.visibility = View.GONE
            // getScrollView is called here, so it must already return a usable view when the base
            // onViewCreated runs.
            ViewUtils.bindShadow(shadow, getScrollView())
        }
        showContentLoading()
        EventBus.getDefault().register(this)
    }

    protected fun isEditable(): Boolean = editable

    fun notifyParentReset() {
        getParent()?.reset()
    }

    @CallSuper
    open fun onStatusNotify(notify: StatusNotifyEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiverStatusNotify(notify: StatusNotifyEvent) {
        onStatusNotify(notify)
    }

    fun notifyParentPrevious() {
        getParent()?.onPrevious()
    }

    fun scrollToTop(block: (() -> Unit)? = null) {
        getScrollView().run {
            post {
                scrollTo(0, 0)
                // The callback runs after the scroll, inside the same posted task.
                block?.invoke()
            }
        }
    }

    fun setLastQuestionInfo(last: Boolean, videos: ArrayList<SubjectExerciseBean.ExplainVideo>?) {
        this.last = last
        this.explainVideoList = videos
    }

    fun updateCollectedState(question: NewQuestionListBean.Question) {
        // Only reports the current collected flag to the parent; it does not toggle it.
        if (question.collected) {
            getParent()?.onCollected()
        } else {
            getParent()?.onUncollected()
        }
    }

    /**
     * Tapping anywhere outside the inputs hides both the system and the custom keyboard.
     */
    protected fun bindClickListeners(view: View) {
        // EditTexts keep their own touch handling and the sb_next view keeps its own listener, so
        // neither gets the keyboard-hiding click.
        if (view !is EditText) {
            if (view.id != R.id.sb_next) {
                view.setOnClickListener {
                    activity?.run {
                        KeyboardUtils.hide(window.decorView)
                        KeyboardHelper.instance.hide()
                    }
                }
            }
        }
        // Containers also get the listener above before their children are visited, so the whole
        // tree is covered depth first.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                bindClickListeners(view.getChildAt(i))
            }
        }
    }
}
