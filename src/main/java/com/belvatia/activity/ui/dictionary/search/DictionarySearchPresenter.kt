/*
 * Turns a query into DictionaryWord results for a SearchView and reports failures through its
 * toast. A query that starts with a lowercase letter is treated as pinyin and resolved to ids
 * through DictionaryInitializer. Any other query is looked up in the database one character at a
 * time. The work runs inside an Observable bound to the activity's lifecycle, and only the latest
 * search stays subscribed.
 */
package com.belvatia.activity.ui.dictionary.search

import android.content.Context
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.ui.dictionary.initializer.DictionaryInitializer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Collections

/**
 * The view must be a DictionarySearchActivity, because both start and search cast it, and the cast
 * fails for any other SearchView.
 */
class DictionarySearchPresenter(context: Context, private val view: SearchView) : SearchPresenter {

    /**
     * Subscription of the latest search; it is disposed when a new search begins.
     */
    private var searchTask: Disposable? = null

    override fun start() {
        // Filling the field fires the activity's text watcher, which calls search; a missing or
        // empty extra leaves the field blank.
        val word = (view as DictionarySearchActivity).intent.getStringExtra("word")
        if (!word.isNullOrEmpty()){
            view.setSearchWord(word)
        }
    }

    override fun search(word: String) {
        if (word.isEmpty()) {
            return
        }
        val observable = Observable.create<List<DictionaryWord>> {
            val searchedChars = arrayListOf<Char>()
            val list: List<DictionaryWord>?
            if (word[0] in 'a'..'z') {
                CommonRepository.getInstance().reportEvent("H_E_dictionarySearchPinyin")
                val ids = mutableListOf<Long>()
                DictionaryInitializer.instance.lookupByPinyin(word)?.forEach { zi ->
                    ids.add(zi.id)
                }
                list = DictionaryWordDbUtils.instance.loadWordsByIds(ids)
            } else {
                // More than 10 characters ends the stream with an error and emits nothing; the
                // subscriber shows the error's message as a toast.
                if (word.length > 10) {
                    it.onError(DictionarySearchException("最多支持搜索十个汉字"))
                    return@create
                }

                CommonRepository.getInstance().reportEvent("H_E_dictionarySearchCharacters")


                list = mutableListOf()
                // Each distinct character is queried once, in the order it first appears: "好好学"
                // queries "好" and then "学", and their results are joined in that order.
                word.forEach { char ->
                    if (!searchedChars.contains(char)) {
                        val words =
                            DictionaryWordDbUtils.instance.findWords(char.toString())
                        if (words != null) {
                            list.addAll(words)
                        }
                        searchedChars.add(char)
                    }
                }
            }
            // A null pinyin result becomes an empty list, so the view always gets a list and the
            // adapter can show its empty view.
            it.onNext(list ?: Collections.emptyList())
            it.onComplete()
        }
        // The previous search's result is dropped, and the screen's end stops the current one.
        searchTask?.dispose()
        searchTask = observable.bindLifecycle(view as DictionarySearchActivity).subscribe({
            view.showWords(it)
        }, {
            view.toast(it.message)
        })
    }

    class DictionarySearchException(msg: String) : Throwable(msg)
}
