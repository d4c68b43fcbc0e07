/*
 * Loads the write and read words of a subject content or a section, tracks which are mastered, and
 * opens the stage screen with them. start reads the two ids from the activity's intent, registers
 * for EventBus events and calls loadWords; stop unregisters. The loaded words fill writeWords,
 * readWords and allWords, which the event handler, resume and the stage launchers all share. For a
 * section, mastery is saved to and reread from the local word database; for a content, it comes
 * from a score of 100.
 */
package com.belvatia.activity.ui.index.character.select

import android.content.Context
import com.belvatia.activity.RxUtils
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.db.CharacterWordDbUtils
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.eventbus.event.SectionUpdatedEvent
import com.belvatia.activity.eventbus.event.SubjectLogListEvent
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectCharacterPresenter(private val context: Context?, private val view: CharacterSelectView) : CharacterSelectContract {

    /**
     * Stays -1 unless the intent carries contentId. When both ids are set, loadWords uses this
     * one.
     */
    private var contentId: Int = -1
    private var sectionId: Long = -1L
    /**
     * These lists are filled by the first repository callback in loadWords. allWords holds the
     * write words followed by the read words.
     */
    private val writeWords = ArrayList<CharacterWord>()
    private val readWords = ArrayList<CharacterWord>()
    private val allWords = ArrayList<CharacterWord>()

    /**
     * Rebuilt before each stage launch and passed to the stage screen as the ordered words to
     * practise.
     */
    private val filteredWords = ArrayList<CharacterWord>()

    // Puts the chosen part first, then the other part's words whose text is not yet included.
    private fun buildFilteredWords(writeTab: Boolean) {
        filteredWords.clear()
        // The merge happens only when both parts have words; otherwise allWords is copied.
        // Example: write [A,B] and read [B,C] give [A,B,C] with writeTab true, and [B,C,A] with it
        // false.
        if (writeWords.isNotEmpty() && readWords.isNotEmpty()) {
            if (writeTab) {
                filteredWords.addAll(writeWords)
                readWords.forEach {
                    if (!containsWord(it)) {
                        filteredWords.add(it)
                    }
                }
            } else {
                filteredWords.addAll(readWords)
                writeWords.forEach {
                    if (!containsWord(it)) {
                        filteredWords.add(it)
                    }
                }
            }

        } else {
            filteredWords.addAll(allWords)
        }
    }

    override fun loadWords() {
        // Both ids at -1 means the intent carried neither, so no request is made.
        if (contentId == -1 && sectionId == -1L) {
            view.showEmpty()
        } else {
            view.showContentLoading()
            (CharacterRepository.instance)
                .let {
                    // A content id takes priority; the section branch runs only when contentId is
                    // -1.
                    if (contentId != -1) {
                        // The first lambda stores the words and sets their mastery, the second
                        // shows the title and lists that the first filled, and the third shows the
                        // empty state.
                        it.loadSubjectCharacterWords(
                            view as SelectCharacterActivity,
                            contentId,
                            Consumer { bean ->
                                writeWords.addAll(bean.data.write)
                                readWords.addAll(bean.data.read)
                                // The lists hold the same objects as bean.data, so the flags set
                                // here also show in writeWords, readWords and allWords.
                                applyMasteryState(bean.data.write)
                                applyMasteryState(bean.data.read)

                                allWords.addAll(writeWords)
                                allWords.addAll(readWords)
                            },
                            { data ->
                                view.setToolbarTitle(data?.title)
                                if (writeWords.isEmpty() && readWords.isEmpty()) {
                                    view.showEmpty()
                                } else {
                                    view.showWords(writeWords, readWords)
                                    view.setBeginEnabled(!RxUtils.isNullOrEmpty(allWords))
                                }
                            },
                            {
                                view.showEmpty()
                            })
                    } else {
                        it.loadSectionCharacterWords(
                            view as SelectCharacterActivity,
                            sectionId,
                            Consumer { bean ->
                                writeWords.addAll(bean.data.write)
                                readWords.addAll(bean.data.read)
                                applyMasteryState(bean.data.write)
                                applyMasteryState(bean.data.read)

                                allWords.addAll(writeWords)
                                allWords.addAll(readWords)
                            },
                            { data ->
                                view.setToolbarTitle(data?.title)
                                if (writeWords.isEmpty() && readWords.isEmpty()) {
                                    view.showEmpty()
                                } else {
                                    view.showWords(writeWords, readWords)
                                    view.setBeginEnabled(!RxUtils.isNullOrEmpty(allWords))
                                }
                            },
                            {
                                view.showEmpty()
                            })
                    }
                }

        }
    }

    override fun startStage() {
        // The plain start always puts the write part first and begins at position 0.
        buildFilteredWords(true)
        CharacterStageActivity.launch(context, 0, filteredWords, allWords, contentId, sectionId)
    }

    override fun startStageAt(word: CharacterWord, pos: Int, isWritePart: Boolean) {
        buildFilteredWords(isWritePart)
        // pos is passed unchanged. It lines up with the tapped part's own list because
        // buildFilteredWords places that part first.
        CharacterStageActivity.launch(context, pos, filteredWords, allWords, contentId, sectionId)
    }

    /**
     * This runs on a background thread, so the flags change off the main thread before
     * refreshAdapters is called.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onWordStatusUpdate(event: SubjectLogListEvent) {
        for (log in event.logs) {
            for (word in writeWords) {
                if (word.id == log.uniqueId) {
                    // Only a perfect score marks a word mastered. Lower scores leave the existing
                    // state, so this handler never clears mastery.
                    if (log.score == 100) {
                        word.score = 100
                        word.isMastered = true
                    }
                    // The scan stops at the first matching id in each list; a word present in both
                    // lists is updated in each.
                    break
                }
            }
            for (word in readWords) {
                if (word.id == log.uniqueId) {
                    if (log.score == 100) {
                        word.score = 100
                        word.isMastered = true
                    }
                    break
                }
            }
        }

        view.refreshAdapters()
    }

    override fun resume() {
        // Only sections keep mastery in the database, and there is nothing to reread until words
        // have loaded.
        if (sectionId != -1L && allWords.isNotEmpty()) {

            val disposable = (
                Observable.create<Boolean> {
                    applyMasteryState(writeWords, false)
                    applyMasteryState(readWords, false)
                    it.onNext(true)
                    it.onComplete()
                }
            ).applySchedulers().subscribe(
                Consumer {
                    view.hideLoading()
                    view.refreshAdapters()
                    // Tells subscribers that this section's progress may have changed.
                    EventBus.getDefault().post(SectionUpdatedEvent(sectionId))
                },
                Consumer {
                    view.hideLoading()
                }
            )
            // hideLoading runs in both the success and error consumers, so the loading state ends
            // either way.
            view.showLoading()
            view.addDisposable(disposable)

        }
    }

    override fun start() {
        (view as? SelectCharacterActivity)?.let {
            // A missing intent or extra falls back to -1, which loadWords treats as absent.
            sectionId = it.intent?.getLongExtra("sectionId", -1L) ?: -1
            contentId = it.intent?.getIntExtra("contentId", -1) ?: -1
        }
        // Registered here and unregistered in stop, so word updates arrive only between the two
        // calls.
        EventBus.getDefault().register(this)
        loadWords()
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * With isEnter true (on load), a section takes mastery from haveDone and saves each word. With
     * it false (in resume), the stored mastery is copied back when the database has the word.
     * Without a section, a word is mastered when score == 100.
     */
    private fun applyMasteryState(words: List<CharacterWord>, isEnter: Boolean = true) {
        words.forEach {
            if (sectionId != -1L) {
                if (isEnter) {
                    // haveDone may be null; only true counts as mastered.
                    it.isMastered = it.haveDone == true
                    it.sectionId = sectionId
                    CharacterWordDbUtils.instance().save(it)
                } else {
                    CharacterWordDbUtils.instance().find(it.id)?.let { itWord ->
                        it.isMastered = itWord.isMastered
                    }
                }
            } else {
                it.isMastered = (it.score == 100)
            }
            // This runs in every case, so a content's words get sectionId -1.
            it.sectionId = sectionId
        }
    }

    private fun containsWord(word: CharacterWord): Boolean {
        // Words are matched by text, not id, so entries with the same text are kept once.
        return filteredWords.any { it.word == word.word }
    }
}
