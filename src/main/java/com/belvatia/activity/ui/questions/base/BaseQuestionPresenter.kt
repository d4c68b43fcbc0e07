/*
 * Presenter shared by question screens: start reads the question, its answer log, the last flag
 * and a mode from the fragment arguments, and setupCurrentQuestion then pushes them to the view.
 * Stem and parsing audio share the RxExoAudio singleton, so each play method works as a toggle
 * that pauses whatever is playing. The subscription is kept in audioDisposable, and stop both
 * stops the player and disposes it. start must run before setupCurrentQuestion; otherwise the
 * question is null and setup does nothing.
 */
package com.belvatia.activity.ui.questions.base

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.rxexoaudio.AudioSourceFactory
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BasePresenter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

open class BaseQuestionPresenter(private val view: QuestionView<*>) : BasePresenter,
    QuestionPresenter {
    /**
     * Holds whichever stem or parsing playback subscription was started last.
     */
    private var audioDisposable: Disposable? = null

    private var question: NewQuestionListBean.Question? = null
    private var log: QLogBean? = null
    private var last = false
    /**
     * 0 is the answering mode; 1 and 2 are treated as detail modes that also pass the log.
     */
    private var mode: Int = 0

    override fun getMode(): Int {
        return mode
    }

    protected fun isLast(): Boolean {
        return last
    }

    override fun playParsingAudio() {
        RxExoAudio.instance.let {
            // Any playing audio counts, including stem audio, so a tap stops it instead of
            // starting the parsing track.
            if (it.isPlaying()) {
                it.pause()
                view.onAudioStop()
                view.hideAnalysis()
            } else {
                val audio = question?.parsingAudio
                if (audio != null && audio.isNotEmpty()) {
                    // Each progress emission shows the analysis; error and completion hide it.
                    audioDisposable = it.play(AudioSourceFactory.fromUrl(audio)).subscribe(Consumer<Float> {
                        view.showAnalysis()
                    }, Consumer<Throwable> {
                        view.hideAnalysis()
                    }, Action {
                        view.hideAnalysis()
                    })
                }
            }
        }
    }

    protected fun getLog(): QLogBean? {
        return log
    }

    protected fun getQuestionMode(): Int {
        return mode
    }

    protected fun getQuestion(): NewQuestionListBean.Question? {
        return question
    }

    open fun hasLog(): Boolean {
        return log != null
    }

    override fun playStemAudio() {
        RxExoAudio.instance.also {
            if (it.isPlaying()) {
                it.pause()
                view.onAudioStop()
                view.hideAnalysis()
                audioDisposable?.dispose()
            } else {
                val audio = question?.stemAudio
                if (audio != null && audio.isNotEmpty()) {
                    audioDisposable = it.play(AudioSourceFactory.fromUrl(audio)).subscribe(Consumer<Float> {
                        view.onAudioStart()
                    }, Consumer<Throwable> {
                        view.onAudioStop()
                    }, Action {
                        view.onAudioStop()
                    })
                }
            }
        }
    }

    override fun pause() {
        RxExoAudio.instance.let {
            it.pause()
            view.onAudioStop()
            view.hideAnalysis()
        }
    }

    override fun start() {
        (view as? BaseFragment)?.let {
            // Views that are not a BaseFragment leave every field at its default.
            question = it.arguments?.getParcelable("question")
            log = it.arguments?.getParcelable("log")
            last = it.arguments?.getBoolean("last") ?: false
            mode = it.arguments?.getInt("mode", 0) ?: 0
        }
    }

    override fun stop() {
        RxExoAudio.instance.stop()
        audioDisposable?.dispose()
    }

    override fun isDetailMode(): Boolean {
        return mode == 1 || mode == 2
    }

    override fun setupCurrentQuestion() {
        question?.let { question ->
            if (AppPrefStore.isDebugMode()) {
                // In debug mode, each setup toasts the question id.
                view.showToast("题目ID：${question.qid}")
            }
            view.setMode(getMode())
            // Other mode values set up nothing but still reach setMode and onQuestionReady.
            when(mode) {
                0 -> {
                    view.setupQuestion(question, last)
                    view.notifyParentNext()
                }
                1, 2 -> {
                    view.setupQuestion(question, last, log)
                    view.notifyParentPrevious()
                }
            }
            view.onQuestionReady()
        }
    }

}
