/*
 * Drives a character-practice search screen: start prefills the input from the launching intent,
 * and searchWord checks the query, fetches results on the view's main scope and passes them to the
 * view.
 */
package com.belvatia.activity.ui.practisecalligraphy.search

import android.content.Context
import com.belvatia.activity.extensions.Main
import com.belvatia.activity.http.repository.CharacterRepository
import kotlinx.coroutines.launch

class PractiseSearchPresenter(context: Context, private val view: PractiseSearchView) : SearchPresenter {
    override fun start() {
        // Requires the view to be a PractiseSearchActivity; the cast throws otherwise.
        val inputText = (view as PractiseSearchActivity).intent.getStringExtra("word")
        if (!inputText.isNullOrEmpty()) {
            view.setInputWord(inputText)
        }
    }

    override fun searchWord(word: String) {
        if (word.isEmpty()) return
        if (word.length > 10) {
            view.toast("最多支持搜索十个汉字")
            return
        }
        view.Main.launch {
            view.showLoading()
            val resource = CharacterRepository.instance.getPractiseSearchResult(word)
            if (resource.isSuccess) {
                resource.value?.let {
                    view.hideLoading()
                    view.showResult(it.data.wordsList, it.data.isLimited)
                }
            }
            // On failure, an empty list with isLimited true replaces any earlier result.
            if (resource.exception != null) {
                view.hideLoading()
                view.showResult(arrayListOf(), true)
            }
        }
    }
}
