/*
 * Shows the detail page for one dictionary character. launch puts the word into the intent,
 * onCreate builds the presenter, and the presenter's start reads that extra back and calls
 * showWord. showWord fills the header, the meaning list, the same-pinyin chips and the
 * same-radical chips. Each bind step replaces its earlier content, so showWord can run again for
 * another word. Tapping a chip opens the search page with that text, audio plays through the
 * shared RxExoAudio player, and resume and pause bracket timing record 27.
 */
package com.belvatia.activity.ui.dictionary.detail

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.rxexoaudio.AudioSourceFactory
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.dictionary.search.DictionarySearchActivity
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.dialog.WordDetailDialog
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_dictionary_detail_new.*

class NewDictionaryDetailActivity : BaseActivity(), DictionaryDetailView {

    companion object {
        /**
         * Does nothing for a null context, and the "word" extra key must match the key the
         * presenter reads in start.
         */
        fun launch(context: Context?, word: DictionaryWord) {
            context?.let {
                val intent = Intent(it, NewDictionaryDetailActivity::class.java)
                intent.putExtra("word", word)
                it.startActivity(intent)
            }
        }
    }

    private var presenter: DictionaryDetailPresenter? = null

    override fun provideLayout(): Int {
        return R.layout.activity_dictionary_detail_new
    }

    override fun showWord(word: DictionaryWord) {
        // Jump back to the top so a newly shown word does not keep the old scroll position.
        scrollView.scrollTo(0, 0)
        bindWordInfo(word)
        bindMeanings(word)
        bindHomophones(word)
        bindSameRadicalWords(word)
    }

    private fun bindWordInfo(word: DictionaryWord) {
        setToolbarTitle("\"${word.word}\"字详情")
        // this.word is the layout's TextView, since the parameter named word shadows it.
        this.word.text = word.word
        pinyin.text = "【${word.pinyin}】"
        bushou.text = "部首：${word.bushou}"
        bihua.text = "笔画：${word.bihua}"
        structure.text = "结构：${word.structure}"
        stroke.text = word.bishun
        this.word.setOnClickListener {
            val dialog = WordDetailDialog(this)
            dialog.setWord(word)
            dialog.show()
        }
        voice.setOnClickListener {
            // Progress values are ignored. On error and on completion alike, the trumpet animation
            // is stopped and the image reset, so the icon returns to rest either way.
            RxExoAudio.instance
                .play(AudioSourceFactory.fromUrl(word.audio))
                .subscribe(NoOpFloatConsumer, {
                    (voice.drawable as? AnimationDrawable)?.run {
                        stop()
                    }
                    voice.setImageResource(R.drawable.bg_dictionary_word_trumpet_anim)
                }, {
                    (voice.drawable as? AnimationDrawable)?.run {
                        stop()
                    }
                    voice.setImageResource(R.drawable.bg_dictionary_word_trumpet_anim)
                })
                ?.let {
                    // Only when subscribe returns a disposable is it handed to addDisposable and
                    // the animation started.
                    addDisposable(it)
                    (voice.drawable as? AnimationDrawable)?.run {
                        // Passing restart as true makes the animation begin from its first frame
                        // on every tap.
                        setVisible(true, true)
                        start()
                    }
                }
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout when the word has no
        // audio URL.
        voice.visibility = if(word.audio.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
    }

    private fun bindHomophones(word: DictionaryWord) {
        // Clearing first keeps chips from a previous word from piling up, and a null list leaves
        // the row empty.
        homophoneFbl.removeAllViews()
        word.samePinyinWords
            ?.forEach { homophone ->
                val itemView =
                    LayoutInflater
                        .from(this)
                        .inflate(
                            R.layout.layout_dictionary_detail_homophone,
                            homophoneFbl,
                            false
                    )
                itemView
                    .findViewById<TextView>(com.belvatia.activity.R.id.homophoneWord)
                    .run {
                        text = homophone
                        setOnClickListener {
                            DictionarySearchActivity.startWithWord(this@NewDictionaryDetailActivity, homophone)
                        }
                    }
                // The view is attached here because inflate was called with attachToRoot false,
                // which only takes the parent's layout params.
                homophoneFbl.addView(itemView)
            }
    }

    private fun bindSameRadicalWords(word: DictionaryWord) {
        sameRadicalFbl.removeAllViews()
        word.sameRadicalWords
            ?.forEach { radicalWord ->
                val itemView = LayoutInflater.from(this).inflate(R.layout.layout_dictionary_detail_homophone, sameRadicalFbl, false)
                // Reuses the homophone chip layout and its homophoneWord view for radical words.
                itemView.findViewById<TextView>(com.belvatia.activity.R.id.homophoneWord)
                    .run {
                        text = radicalWord
                        setOnClickListener {
                            DictionarySearchActivity.startWithWord(this@NewDictionaryDetailActivity, radicalWord)
                        }
                    }
                sameRadicalFbl.addView(itemView)
            }
    }

    // Flattens the word into adapter rows: one pinyin row, then for each meaning a numbered row,
    // plus a words row only when that meaning has words. For example, two meanings where only the
    // first has words give four rows: pinyin, "1.…", words, "2.…".
    private fun bindMeanings(word: DictionaryWord) {
        val list = mutableListOf<NewDictionaryDetailMeaningAdapter.MeaningItem>()
        // MeaningItem takes its row type from whichever field is filled, so an empty pinyin makes
        // this row fall through to the words type.
        list.add(NewDictionaryDetailMeaningAdapter.MeaningItem(word.pinyin, null, null))
        word.meaningList?.forEachIndexed { i, m ->
            val meaning = "${i + 1}.${m.meaning}"
            list.add(NewDictionaryDetailMeaningAdapter.MeaningItem(null, meaning, null))
            if (m.words.isNullOrEmpty().not()) {
                list.add(NewDictionaryDetailMeaningAdapter.MeaningItem(null, null, m.words))
            }
        }
        val adapter = NewDictionaryDetailMeaningAdapter(list)
        // With nested scrolling off, the list moves with the enclosing scrollView instead of
        // scrolling on its own.
        meaningRv.isNestedScrollingEnabled = false
        meaningRv.layoutManager = LinearLayoutManager(this)
        // A new adapter on each call replaces the rows of any earlier word.
        meaningRv.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("字典详情页")
        setToolbarTitle("详情")
        // The exposure event is reported once for each creation of the page.
        CommonRepository.getInstance().reportEvent("H_E_dictionaryExposureDetails")
        presenter = DictionaryDetailPresenterImpl(this, this)
        // start calls showWord straight away, so the layout's views must already be usable at this
        // point.
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is the app's one instance, so without this it could keep playing after the
        // page closes.
        RxExoAudio.instance.stop()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with startRecord(27) in onResume so the timing covers only the time the page is in
        // the foreground.
        SyncTimeHelper.getInstance().stopRecord(27)
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.getInstance().startRecord(27)
    }


}
