/*
 * Runs one character-learning stage: it reads the word lists and ids from the launching activity's
 * intent, loads each character's detail, parses the detail's JSON strings into strokes, medians,
 * audio clips and meanings, and hands them to the view. It also plays the character's audio.
 * Moving between words goes goToIndex → saveProgress, which either posts mastery logs to the
 * server (contentId set) or goes straight to finishOrShowNext; both paths end by showing the word
 * at index or finishing. index, words, currentWord and wordData are shared by every method, so
 * start must run before anything that reads them.
 */
package com.belvatia.activity.ui.index.character.stage

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.RxUtils
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.db.CharacterWordDbUtils
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.SectionQuestionLog
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.eventbus.event.StageResultEvent
import com.belvatia.activity.eventbus.event.SubjectLogListEvent
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.rxexoaudio.AudioSourceFactory
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.index.character.result.CharacterStageResultActivity

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.Collections

import org.greenrobot.eventbus.EventBus

class CharacterStagePresenter(
        private var context: Context?,
        private val view: CharacterStageView
) : StagePresenter {

    /**
     * 在指定的 words 中的 index
     * 界面上显示的是 index + 1
     */
    private var index: Int = 0

    /**
     * The words stepped through on this screen; index always points into this list.
     */
    private var words: List<CharacterWord>? = null
    /**
     * A wider list in which every entry sharing the current word's wordId is also marked mastered
     * and logged.
     */
    private var totalWords: List<CharacterWord>? = null
    private var currentWord: CharacterWord? = null
    /**
     * Parsed detail of the current word; null after a failed load, which stops audio and the
     * mastered check in saveProgress.
     */
    private var wordData: CharacterWordDetail.Data? = null
    /**
     * Kept so the next load can dispose of this one, letting a late response for the previous word
     * not overwrite the new one.
     */
    private var loadDisposable: Disposable? = null
    private var audioDisposable: Disposable? = null
    /**
     * Set while audio plays, so onResumePlay does not restart a clip that is already running.
     */
    private var isPlaying = false

    /**
     * -1 means local mode: mastery is written to the database and no server log is posted.
     */
    private var contentId = -1
    private var sectionId = -1L

    override fun onAttach() {
    }

    override fun onDetach() {
    }

    /**
     * Reads the extras only when the view is the activity itself; with any other view words stays
     * null and showCurrentWord returns at once.
     */
    override fun start() {
        (view as? CharacterStageActivity)?.let {
            index = it.intent?.getIntExtra("index", 0) ?: 0
            words = it.intent?.getParcelableArrayListExtra("words")
            totalWords = it.intent?.getParcelableArrayListExtra("totalWords")
            contentId = it.intent?.getIntExtra("contentId", -1) ?: -1
            sectionId = it.intent?.getLongExtra("sectionId", -1) ?: -1
        }
        // getOrNull gives null for an index outside the list instead of throwing.
        currentWord = words?.getOrNull(index)
        showCurrentWord()
        view.showWords(words)
    }

    override fun stop() {
        RxExoAudio.instance.stop()
    }

    /**
     * Clearing isPlaying here lets onResumePlay play the audio again once the screen comes back.
     */
    override fun onPause() {
        isPlaying = false
        RxExoAudio.instance.stop()
        view.stopTrumpetAnimation()
    }

    /**
     * The view's word state is reset only when the detail has both strokes and medians, the data
     * stroke tracing needs.
     */
    override fun onResumePlay() {
        if (isPlaying) return
        playWordAudio()
        wordData?.let { data ->
            if (RxUtils.isNullOrEmpty(data.strokes) ||
                    RxUtils.isNullOrEmpty(data.medians)) return@let
            view.resetWordState()
        }
    }

    override fun getCurrentIndex(): Int {
        return index
    }

    /**
     * Any index past the last word ends the stage. For example, with 5 words newIndex 5 gives 5 >
     * 4, so the result screen opens, while -1 is raised to 0.
     */
    override fun goToIndex(newIndex: Int) {
        RxExoAudio.instance.stop()
        isPlaying = false
        index = newIndex
        if(index > (words?.size ?: 0)-1){
            view.onStageFinished()
            //跳到结果页面
            saveProgress(true)
            // Casting is fine for lists read with getParcelableArrayListExtra, which returns
            // ArrayList.
            CharacterStageResultActivity.start(context, 0,words as ArrayList<CharacterWord>,totalWords as ArrayList<CharacterWord>,contentId,sectionId)
            return
        }
        if (index < 0) {
            index = 0
        }
        // Only changes index when it is past the end; at exactly size - 1 it assigns the same
        // value.
        if (index >= (words?.size ?: 0) - 1) {
            index = (words?.size ?: 1) - 1
        }
        saveProgress(false)
    }

    /**
     * Posts the section log, then marks every matching word in totalWords as mastered, then tells
     * the view.
     */
    override fun onStageCompleted() {
        updateToolLog()
        markTotalWordsMastered()
        view.onWordMastered()
    }

    override fun onSubmit() {
        saveProgress(true)
    }

    /**
     * 更新提分工具数据log
     */
    private fun updateToolLog() {
        if (currentWord == null) return
        val observable = Observable.create<List<SectionQuestionLog>> {
            val logs = arrayListOf<SectionQuestionLog>()
            logs.add(SectionQuestionLog(currentWord!!.id, currentWord!!.wordId, 100, ""))
            totalWords?.forEach { word ->
                if (currentWord!!.wordId != word.wordId) return@forEach
                logs.add(SectionQuestionLog(word.id, word.wordId, 100, ""))
            }
            it.onNext(logs)
            it.onComplete()
        }
        val updateDisposable = observable.applySchedulers()
                .subscribe({ list: List<SectionQuestionLog> ->
                    ResultRepository.instance.postSectionQuestionLog(view as CharacterStageActivity,
                            sectionId.toInt(), 10, 1, Gson().toJson(list),
                            {}, {})
                }, { t ->
                    t.printStackTrace()
                    // Reached only if building the list fails; a failed post goes to the empty
                    // callbacks and is not reported.
                    view.toast("学习记录生成失败")
                })
        view.addDisposable(updateDisposable)
    }

    /**
     * Characters with no strokes, or with neither medians nor oriMedians, cannot be traced, so
     * saving counts them as mastered in words.
     */
    private fun saveProgress(finish: Boolean?) {
        wordData?.let { data ->
            if (RxUtils.isNullOrEmpty(data.strokes) ||
                    (RxUtils.isNullOrEmpty(data.medians) && RxUtils.isNullOrEmpty(data.oriMedians))) {
                markLocalWordsMastered()
            }
        }
        // contentId decides where progress goes: to the server log, or (when -1) only to the local
        // database writes already done.
        if (contentId != -1) {
            postLogToServer(finish)
        } else {
            finishOrShowNext(finish)
        }
    }

    /**
     * Hides the loading shown by postLogToServer; finish == true closes the screen, and null or
     * false shows the word at index.
     */
    private fun finishOrShowNext(finish: Boolean?) {
        view.hideLoading()
        if (finish == true) {
            view.finish()
        } else {
            showCurrentWord()
        }
    }

    private fun postLogToServer(finish: Boolean?) {
        // A word that is not yet mastered posts nothing. A null currentWord passes this check and
        // posts an empty list.
        if (currentWord != null && currentWord?.isMastered != true) {
            finishOrShowNext(finish)
            return
        }
        val observable = Observable.create<List<SubjectQuestionLog>> {
            val logs = arrayListOf<SubjectQuestionLog>()
            val word = currentWord
            if (word != null && word.isMastered) {
                totalWords?.forEach { tWord ->
                    if (tWord.wordId != word.wordId) return@forEach
                    // Marks totalWords entries as mastered while building the logs, so the
                    // in-memory lists agree with what is posted.
                    tWord.isMastered = true
                    val questionLog = SubjectQuestionLog().apply {
                        qid = tWord.wordId.toInt()
                        uniqueId = tWord.id
                        contentId = this@CharacterStagePresenter.contentId
                        score = 100
                        log = ""
                        type = 10
                    }
                    logs.add(questionLog)
                }
            }

            // Listeners get the list before the upload starts, whether the upload later succeeds
            // or fails.
            EventBus.getDefault().post(SubjectLogListEvent(logs))
            it.onNext(logs)
            it.onComplete()
        }
        val disposable = observable.applySchedulers()
                .subscribe({ logs: List<SubjectQuestionLog> ->
                    ResultRepository.instance.postSubjectQuestionLog(view as CharacterStageActivity,
                            contentId, 10,
                            Gson().toJson(logs), {
                        // Any score other than 100 is reported as -1.
                        EventBus.getDefault().post(
                                StageResultEvent(contentId, if (it.score != 100) -1 else it.score, it.subTitle))
                        // Success, server error and build error all go to finishOrShowNext, so the
                        // screen moves on no matter how the post ends.
                        finishOrShowNext(finish)
                    }, {
                        finishOrShowNext(finish)
                    })
                }, { _: Throwable ->
                    finishOrShowNext(finish)
                })
        view.showLoading(false)
        view.addDisposable(disposable)
    }

    /**
     * "a,b" gives ["a", "b"]; null and "" give an empty list.
     */
    private fun splitStrokeNames(s: String?): List<String?> {
        return when {
            s == null -> {
                Collections.emptyList()
            }
            s.isEmpty() -> {
                Collections.emptyList()
            }
            else -> {
                s.split(",")
            }
        }
    }

    /**
     * Works on words (the screen list); markTotalWordsMastered does the same for totalWords. In
     * both, database writes happen only in local mode.
     */
    private fun markLocalWordsMastered() {
        val currentWord = currentWord ?: return
        currentWord.isMastered = true
        if (contentId == -1) {
            CharacterWordDbUtils.instance().update(currentWord)
        }
        words?.forEach { word ->
            if (word.wordId == currentWord.wordId) {
                word.isMastered = true
                if (contentId == -1) {
                    CharacterWordDbUtils.instance().update(word)
                }
            }
        }
    }

    private fun markTotalWordsMastered() {
        val currentWord = currentWord ?: return
        currentWord.isMastered = true
        if (contentId == -1) {
            CharacterWordDbUtils.instance().update(currentWord)
        }
        totalWords?.forEach { word ->
            if (word.wordId == currentWord.wordId) {
                word.isMastered = true
                if (contentId == -1) {
                    CharacterWordDbUtils.instance().update(word)
                }
            }
        }
    }

    /**
     * 展示现在要展示的字的内容
     */
    override fun showCurrentWord() {
        val wordsTmp = words ?: return
        // An empty list shows the empty state and leaves currentWord and wordData unchanged.
        if (wordsTmp.isEmpty()) {
            view.showEmpty()
            return
        }
        currentWord = wordsTmp[index]
        view.setToolbarTitle("识字：${currentWord?.word}")
        // For index 2 of 10 words this is "3/10": the whole text is grey, and "3" is dark, 1.23
        // times larger and bold. At "10/10" the styled part is the two digits.
        val spanStr = "${index + 1}/${wordsTmp.size}"
        val span = SpannableString(spanStr)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, spanStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#1A1A1A")), 0, (index + 1).toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(RelativeSizeSpan(1.23f), 0, (index + 1).toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, (index + 1).toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.setRightTv(span)

        // Cancels the previous word's request before starting this one.
        loadDisposable?.dispose()
        val disposable = CharacterRepository.instance.getCharacterWordDetail(currentWord?.wordId ?: 0L,
                { detail: CharacterWordDetail ->
                    applyWordDetail(detail.data)
                    wordData = detail.data
                },
                { data: CharacterWordDetail.Data ->
                    view.showWordDetail(data, index >= wordsTmp.size - 1)
                    playWordAudio()
                    // Words already mastered open in the mastered state, all others in the
                    // not-mastered state.
                    if (currentWord?.isMastered == true) {
                        view.onWordMastered()
                    } else {
                        view.onWordNotMastered()
                    }
                }, {
            // Clearing wordData means playWordAudio and saveProgress treat this word as having no
            // detail.
            view.showError()
            wordData = null
        })
        view.showContentLoading()
        view.addDisposable(disposable)
        loadDisposable = disposable
    }

    /**
     * Keeps only the meanings whose pinyin matches the word's own pinyin, so meanings for other
     * readings are dropped.
     */
    private fun parseWordMeanings(s: String?, pinyin: String?): List<CharacterWordDetail.WordMeaning> {
        return when {
            s == null -> {
                Collections.emptyList()
            }
            s.isEmpty() -> {
                Collections.emptyList()
            }
            else -> {
                Gson().fromJson<List<CharacterWordDetail.WordMeaning>>(s, object : TypeToken<List<CharacterWordDetail.WordMeaning>>() {}.type).filter {
                    return@filter it.pinyin == pinyin
                }
            }
        }
    }

    private fun parseStrokes(s: String?): List<String> {
        return when {
            s.isNullOrEmpty() -> Collections.emptyList()
            else -> Gson().fromJson(s, object : TypeToken<List<String>>() {}.type)
        }
    }

    private fun parseAudios(s: String?): List<CharacterWordDetail.StrokeAudio> {
        return when {
            s.isNullOrEmpty() -> Collections.emptyList()
            else -> Gson().fromJson(s, object : TypeToken<List<CharacterWordDetail.StrokeAudio>>() {}.type)
        }
    }

    /**
     * Gives null for null or empty input, where parseStrokes gives an empty list; callers test
     * both with isNullOrEmpty.
     */
    private fun parseOriMedians(s: String?): List<String>? {
        var result: List<String>? = null
        when {
            s.isNullOrEmpty() -> result = null
            else -> {
                Gson().fromJson<List<String>>(s, object : TypeToken<List<String>>() {}.type)?.let {
                    result = it
                }
            }
        }
        return result
    }

    /**
     * Input shaped [[[1,2],[3,4]],[[5,6]]] gives two strokes, the first with points (1,2) and
     * (3,4). Only the first two numbers of each point are read.
     */
    private fun parseMedians(s: String?): List<List<PointF>>? {
        var result: List<List<PointF>>? = null
        when {
            s.isNullOrEmpty() -> result = null
            else -> {
                val list = arrayListOf<List<PointF>>()
                Gson().fromJson<List<List<List<Number>>>>(s, object : TypeToken<List<List<List<Number>>>>() {}.type)
                        .forEach {
                            val pointFList = arrayListOf<PointF>()
                            it.forEach { data ->
                                pointFList.add(PointF(data[0].toFloat(), data[1].toFloat()))
                            }
                            list.add(pointFList)
                        }
                result = list
            }
        }
        return result
    }

    /**
     * Fills the parsed fields on the same data object the repository returned.
     */
    private fun applyWordDetail(data: CharacterWordDetail.Data) {
        data.audios = parseAudios(data.audiosString)
        data.medians = parseMedians(data.medianDataString)
        data.oriMedians = parseOriMedians(data.oriMedianDataString)
        data.strokes = parseStrokes(data.strokeDataString)
        data.wordMeaning = parseWordMeanings(data.wordMeaningString, data.pinyin)
        data.strokeNames = splitStrokeNames(data.stroke)
        wordData = data
    }

    /**
     * Ends any earlier playback subscription before starting a new one; without wordData nothing
     * plays and isPlaying stays as it was.
     */
    fun playWordAudio() {
        audioDisposable?.dispose()
        wordData?.let { data ->
            val disposable = RxExoAudio.instance.play(AudioSourceFactory.fromUrl(data.wordAudio))
                    .subscribe({ }, {
                        isPlaying = false
                        view.stopTrumpetAnimation()
                        context?.let { c ->
                            RxUtils.toast(c, "播放出错")
                        }
                    }, {
                        isPlaying = false
                        view.stopTrumpetAnimation()
                    })
            audioDisposable = disposable
            if (disposable == null) return
            // isPlaying stays true until the completion or error handler clears it.
            isPlaying = true
            view.startTrumpetAnimation()
            view.addDisposable(disposable)
        }
    }
}
