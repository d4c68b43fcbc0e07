/*
 * Runs one character-learning stage: a horizontal strip of words at the top, and for the selected
 * word its pinyin, radical, stroke count, structure, meanings with examples, a stroke animation or
 * a GIF, a writing practice mode with per-stroke audio, and an optional video overlay. The
 * activity passes itself as the view to CharacterStagePresenter and implements the view callbacks,
 * such as showWords, showWordDetail and resetWordState. Strip clicks, the next button and swipes
 * reported by loadingLl all move currentIndex, call presenter.goToIndex and then refreshTopList.
 * Shared flags tie the parts together: isWriting gates swipes, stroke audio and completion, and
 * isLastWord picks the next-button label.
 */
package com.belvatia.activity.ui.index.character.stage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.RxUtils
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.index.character.adapter.CharacterStageTopAdapter
import com.belvatia.activity.ui.setting.about.CenterLayoutManager
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.extensions.setForegroundColor
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.ChineseCharacterView
import com.belvatia.activity.widget.FlexibleGridView
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.exomedia.core.video.scale.ScaleType
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_character_stage.*

@SuppressLint("SetTextI18n")
class CharacterStageActivity : BaseActivity(), CharacterStageView {

    // Created in onCreate; every use goes through a safe call, so a callback that arrives before
    // creation does nothing.
    private var presenter: StagePresenter? = null
    // Set true only by the write button and cleared by the trumpet, a new word, a reset or a
    // finished character. While it is true, swipes are ignored, stroke audio plays and
    // onCharacterFinished counts as a completion.
    private var isWriting = false
    // Copied from showWordDetail's isLast and read only by updateNextButton.
    private var isLastWord = false

    // Position of the shown word in the top strip. It starts from presenter.getCurrentIndex and
    // changes on strip clicks, the next button and swipes.
    private var currentIndex = 0

    private var layoutManager: CenterLayoutManager? = null
    // Holds the delayed reset of the completion view posted by playAudio, so that resetWordState,
    // showWordDetail and onDestroy can cancel it before it fires on a later word or a destroyed
    // screen.
    private var hideCompleteRunnable: Runnable? = null
    private var mediaPlayer: MediaPlayer? = null

    // Remembered so that showPlayer can read the current word's video URL; while it is null,
    // showPlayer opens the overlay without loading any video.
    private var wordDetail: CharacterWordDetail.Data? = null

    // Starts empty and is filled by showWords through replaceData.
    private var topAdapter = CharacterStageTopAdapter(ArrayList())

    private fun hideGuideIcon() {
        if (know_char_guide_iv.visibility == View.VISIBLE) {
            know_char_guide_iv.visibility = View.GONE
        }
    }

    // The layout manager is also kept in a field so that refreshTopList can smooth-scroll with it.
    // Tapping an item jumps straight to that word.
    private fun initRecycler() {
        layoutManager = CenterLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        recycler.run {
            layoutManager = this@CharacterStageActivity.layoutManager

            this@CharacterStageActivity.topAdapter.setOnItemClickListener { _, _, position ->
                currentIndex = position
                presenter?.goToIndex(position)
                refreshTopList()
            }
            adapter = this@CharacterStageActivity.topAdapter
        }
    }

    private fun refreshTopList() {
        // Clamps the selection to the last item: with 5 words and currentIndex 7, position 4 is
        // selected. With an empty list the result is -1.
        topAdapter.setSelectedPosition(if (currentIndex > topAdapter.data.size - 1) {
            topAdapter.data.size - 1
        } else {
            currentIndex
        })
        topAdapter.notifyDataSetChanged()

        // Scrolls to currentIndex itself, not to the clamped value.
        layoutManager?.smoothScrollToPosition(recycler, null, currentIndex)
    }

    private fun updateNextButton() {
        // "完成" is shown on the last word, "学下一个" on every other.
        val label = if (isLastWord) "完成" else "学下一个"
        wordNext?.text = label
    }

    // Records in AppPrefStore that the guide has been shown, then shows it; only the write button
    // calls this.
    private fun markGuideSeenAndShow() {
        AppPrefStore.setHadShowKnowCharGuide(true)
        know_char_guide_iv.visibility = View.VISIBLE
    }

    // The safe cast yields null when the drawable is not an AnimationDrawable, and the static
    // voice icon is restored either way.
    override fun stopTrumpetAnimation() {
        val animDrawable = trumpet?.drawable as? AnimationDrawable
        animDrawable?.stop()
        trumpet?.setImageResource(R.mipmap.know_char_voice_icon)
    }

    // The animation resource must be set first, so that the drawable read next is the animation to
    // start.
    override fun startTrumpetAnimation() {
        trumpet?.setImageResource(R.drawable.know_char_auto_anim)

        val animDrawable = trumpet?.drawable as? AnimationDrawable
        animDrawable?.start()
    }

    // Clears per-word playback and writing state: stops audio, cancels any pending completion
    // reset, restores the button label, hides the guide, and restarts the character view in
    // simulation mode rather than writing mode.
    override fun resetWordState() {
        mediaPlayer?.stop()
        know_char_complete_ll?.removeCallbacks(hideCompleteRunnable)
        know_char_complete_ll?.reset()
        updateNextButton()
        hideGuideIcon()
        characterView?.apply {
            isWriting = false
            startCharacter(false)
            setSimulation(true)
        }
    }

    override fun getLoadingLayout(): LoadingLayout = loadingLl

    // Back does not finish the activity here; it only calls presenter.onSubmit.
    override fun onBackPressed() {
        presenter?.onSubmit()
    }

    override fun onClickBack() {
        onBackPressed()
    }

    // Listeners are wired first. The presenter is then created and started, its index is read, and
    // only after that is the strip built and scrolled to that index.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "识字详情页"

        setRetryClickListener(View.OnClickListener {
            presenter?.showCurrentWord()
        })

        // Detaches the stroke listener so that the outgoing character's strokes stop reaching this
        // activity; showWordDetail installs a new one.
        wordNext.setOnClickListener {
            characterView?.setStrokeListener(null)
            currentIndex += 1
            presenter?.goToIndex(currentIndex)
            refreshTopList()
        }

        // Pauses the presenter and stroke audio before the video overlay opens.
        wordVideo.setOnClickListener {
            presenter?.onPause()
            mediaPlayer?.stop()
            showPlayer()
        }

        // Enters write mode: the write button gives way to the next button, the character view
        // restarts with the four-flag writing setup, the guide is shown and the presenter is
        // paused.
        wordWrite.setOnClickListener {
            isWriting = true
            wordWrite?.visibility = View.INVISIBLE
            wordNext?.visibility = View.VISIBLE
            characterView?.run {
                startCharacter(false, true, false, true)
            }
            markGuideSeenAndShow()
            presenter?.onPause()
        }

        player_back_iv?.setOnClickListener {
            hidePlayer()
        }

        // Swallows clicks so they don't reach the views under the player
        player_cl?.setOnClickListener { }

        // Leaves write mode and asks the presenter to resume its playback.
        trumpet.setOnClickListener {
            isWriting = false
            wordWrite?.visibility = View.VISIBLE
            wordNext?.visibility = View.GONE
            presenter?.onResumePlay()
        }

        // True moves back and false moves forward, and both are ignored while writing. Back needs
        // currentIndex above 0; forward needs an item after the current one, so with 5 words index
        // 4 does not move.
        loadingLl?.onCustomMoveListener = {
            if (!isWriting) {
                when {
                    it && currentIndex > 0 -> {
                        currentIndex -= 1
                        presenter?.goToIndex(currentIndex)
                        refreshTopList()
                    }
                    !it && currentIndex >= 0 && currentIndex < topAdapter.data.size - 1 -> {
                        currentIndex += 1
                        presenter?.goToIndex(currentIndex)
                        refreshTopList()
                    }
                }
            }
        }
        presenter = CharacterStagePresenter(this, this)
        presenter?.start()
        currentIndex = presenter?.getCurrentIndex() ?: 0
        initRecycler()
        topAdapter.setSelectedPosition(currentIndex)
        recycler.scrollToPosition(currentIndex)
        refreshTopList()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        video_player?.release()
        know_char_complete_ll?.removeCallbacks(hideCompleteRunnable)
        presenter?.stop()
    }


    // The video pauses only if it is playing. Time recording stops here and restarts in onResume
    // with the same argument.
    override fun onPause() {
        super.onPause()
        if (video_player.isPlaying) {
            video_player?.pause()
        }
        SyncTimeHelper.getInstance().stopRecord(10)
        presenter?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes the video only if one started in showPlayer has neither completed nor been
        // closed.
        if (!isVideoEnded) {
            video_player?.start()
        }
        SyncTimeHelper.getInstance().startRecord(10)
    }

    override fun showContent() {
        loadingLl.showContent()
    }

    override fun showContentLoading() {
        loadingLl.showLoading()
    }

    override fun showEmpty() {
        loadingLl.showEmpty()
    }

    override fun showError() {
        loadingLl.showError()
    }

    override fun showNetworkUnavailable() {
        loadingLl.showNetworkError()
    }

    // A null list is ignored and the strip keeps its items.
    override fun showWords(words: List<CharacterWord>?) {
        words?.let {
            recycler?.visibility = View.VISIBLE
            topAdapter.replaceData(it)
        }
    }

    // Colors only the value part: for "部首：" plus "木", the span runs from index 3 to 4, leaving the
    // label in its default color.
    private fun buildColoredLabel(label: String, value: String): SpannableString {
        return SpannableString(label + value).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor("#1A1A1A")),
                label.length,
                length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    // Resets the screen for a new word: scrolls to the top, hides the next button, leaves write
    // mode, closes the player, resets the completion view and shows stroke 1.
    override fun showWordDetail(word: CharacterWordDetail.Data, isLast: Boolean) {

        wordDetail = word

        scrollView.scrollTo(0, 0)

        pinyin.text = word.pinyin

        wordNext.visibility = View.GONE
        isWriting = false
        isLastWord = isLast
        hidePlayer()
        hideGuideIcon()
        know_char_complete_ll?.reset()
        know_char_complete_ll?.removeCallbacks(hideCompleteRunnable)

        know_char_current_stru?.text = "第1画："
        // Starts the stroke caption and picture at the first entry of strokePictureList.
        XXBImageLoader.getInstance()
            .load(
                this,
                word.strokePictureList?.get(0)?.pictureUrl,
                know_char_current_stru_iv,
                ImageLoadScaleType.TYPE_FIT_XY
            )
        know_tv_left?.text = buildColoredLabel("部首：", word.radical)
        know_tv_middle?.text = buildColoredLabel("笔画：", word.strokeNum.toString())
        know_tv_right?.text = buildColoredLabel("结构：", word.structure)
        // Only the data of the first meaning group is listed.
        val data = word.wordMeaning
        if (RxUtils.isNullOrEmpty(data)) {
            meaningLl.visibility = View.GONE
        } else {
            meaningLl.visibility = View.VISIBLE
            setupMeaningGrid(word.word, data[0].data)
        }

        if (word.video.isEmpty()) {
            wordVideo.visibility = View.GONE
        } else {
            wordVideo.visibility = View.VISIBLE
        }

        // Falls back to the GIF when strokes are missing, or when both median lists are missing.
        // The write button is then hidden and no stroke listener stays attached.
        if (RxUtils.isNullOrEmpty(word.strokes) || (RxUtils.isNullOrEmpty(word.medians) && RxUtils.isNullOrEmpty(word.oriMedians))) {
            gifIv.visibility = View.VISIBLE
            characterView.visibility = View.GONE
            wordWrite.visibility = View.GONE

            XXBImageLoader.getInstance().load(this, word.strokeGif, gifIv)
            characterView.setStrokeListener(null)
        } else {
            gifIv.visibility = View.GONE
            characterView.visibility = View.VISIBLE
            wordWrite.visibility = View.VISIBLE
            characterView.let {
                it.setStrokeListener(object : ChineseCharacterView.StrokeListener {
                    // strokeIndex is the index of the stroke just finished. With 5 stroke names,
                    // strokeIndex 2 shows "第3画：" with picture 2, and plays audio 2 only while the
                    // user is writing.
                    override fun onStrokeFinished(strokeIndex: Int) {
                        // The branches are checked in order, so a one-stroke character reaches
                        // onFirstStroke and never onLastStroke.
                        when (strokeIndex) {
                            0 -> {
                                presenter?.onFirstStroke()
                            }
                            word.strokeNames.size - 1 -> {
                                presenter?.onLastStroke()
                            }
                        }
                        if (strokeIndex < word.strokeNames.size) {
                            know_char_current_stru?.text = "第${strokeIndex + 1}画："
                            XXBImageLoader.getInstance()
                                .load(
                                    this@CharacterStageActivity,
                                    word.strokePictureList?.get(strokeIndex)?.pictureUrl,
                                    know_char_current_stru_iv,
                                    ImageLoadScaleType.TYPE_FIT_XY
                                )
                        }
                        if (strokeIndex < word.strokeNames.size && isWriting)
                            word.audios?.get(strokeIndex)?.audio?.let { playAudio(it) }
                    }


                    // Only a character written by the user counts; the demonstration run ends
                    // without completion.
                    override fun onCharacterFinished() {
                        if (isWriting) {
                            isWriting = false
                            updateNextButton()
                            know_char_complete_ll?.showCompletedAnimation()
                            // With autoPlay set, the bundled completion sound plays and the empty
                            // URL is not used.
                            playAudio("", true)
                            presenter?.onStageCompleted()
                        }
                    }
                })

                it.setStrokeTouchListener{
                    hideGuideIcon()
                }

                // The character view is fully configured before startCharacter(true) runs the
                // demonstration.
                it.setDrawBound(word.needShift)
                it.setStrokes(word.strokes)
                it.setMedians(word.medians)
                it.setBgPaintColor(Color.parseColor("#FFD100"))
                it.setPaintWidth(DimenUtils.dp2px(2f).toFloat())

                it.setSkipQuiz(false)
                it.setAutoQuiz(false)
                it.setSimulation(true)
                it.setOriPositionList(word.oriMedians)
                it.startCharacter(true)
            }
        }

        updateNextButton()
        // GIF words get the next button at once; stroke words show it only after the write button
        // is tapped.
        if (gifIv.visibility == View.VISIBLE) {
            wordNext?.visibility = View.VISIBLE
        }

        showContent()
    }

    private fun playAudio(url: String?, autoPlay: Boolean = false) {
        // The previous player is stopped and released before being replaced. MediaPlayer.create
        // returns null on failure, and the safe call then skips start.
        mediaPlayer?.stop()
        mediaPlayer?.release()
        if (autoPlay) {
            // The completion sound also schedules the completion view to reset after 2000 ms.
            mediaPlayer =
                MediaPlayer.create(this, R.raw.know_one_char_complete_auto)
            hideCompleteRunnable = Runnable {
                know_char_complete_ll?.reset()
            }
            know_char_complete_ll?.postDelayed(hideCompleteRunnable, 2000)
        } else {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(url))
        }
        mediaPlayer?.start()
    }

    // Lists each meaning in a single column, numbered from 1, with its example words underneath.
    private fun setupMeaningGrid(word: String, meaningData: List<CharacterWordDetail.MeaningData>) {
        meaningGv.setStyle(0)
        meaningGv.setColumnCount(1)
        meaningGv.setAdapter(object : FlexibleGridView.GridAdapter {
            override fun createView(parent: ViewGroup): View =
                LayoutInflater.from(this@CharacterStageActivity).inflate(
                    R.layout.layout_know_character_word_meaning_item,
                    null
                )

            override fun getCount() = meaningData.size

            override fun bindView(view: View, position: Int) {
                val indexTv = view.findViewById<TextView>(R.id.index)
                val meaningTv = view.findViewById<TextView>(R.id.meaningTv)
                val exampleTv = view.findViewById<TextView>(R.id.exampleTv)
                val data = meaningData[position]
                indexTv.text = "${position + 1}."
                meaningTv.text = data.meaning
                exampleTv.text = data.words

                // Runs after exampleTv.text is set, because the highlight copies the text that is
                // already shown.
                highlightMatches(exampleTv, data.words, word)
            }
        })
    }

    // Colors each single character of text that equals query. Since query is compared with one
    // character at a time, only a one-character word matches: text "大人" with query "大" colors
    // index 0 only.
    private fun highlightMatches(textView: TextView, text: String?, query: String) {
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(query)) return

        val chars = text!!.toCharArray()
        val spannableString = SpannableString(textView.text)
        for (i in chars.indices) {
            val ch = chars[i].toString()
            if (TextUtils.equals(ch, query)) {
                spannableString.setForegroundColor("#3BA1FF", i, i + 1)
            }
        }

        textView.text = spannableString
    }


    // These stage results trigger nothing on this screen.
    override fun onStageFinished() {

    }

    override fun onWordNotMastered() {

    }

    override fun onWordMastered() {

    }

    override fun enableShadow(): Boolean = false

    override fun provideLayout(): Int = R.layout.activity_character_stage


    // Starts true so onResume doesn't act on the player before any video has started. It is set
    // true again on completion or when the player is closed.
    private var isVideoEnded = true
    // Stopping playback and setting isVideoEnded keep onResume from restarting a closed video.
    private fun hidePlayer() {
        player_cl?.visibility = View.GONE
        video_player?.stopPlayback()
        isVideoEnded = true
    }

    private fun showPlayer() {
        // Repeated taps while the overlay is open do not restart the video.
        if (player_cl?.visibility == View.VISIBLE) return
        player_cl?.visibility = View.VISIBLE
        video_player?.apply {
            wordDetail?.let {
                setScaleType(ScaleType.CENTER_CROP)
                setVideoURI(Uri.parse(it.video), Uri.parse(it.video), 1)
                start()
                isVideoEnded = false
            }
            // The completion listener is set even when there is no word to play, and it closes the
            // overlay when playback ends.
            setOnCompletionListener {
                isVideoEnded = true
                hidePlayer()
            }
        }
    }

    companion object {
        /**
         * Packs the start index, both word lists, contentId, sectionId and from into the intent;
         * from defaults to -1, and a null context starts nothing.
         */
        fun launch(
            context: Context?,
            index: Int,
            words: ArrayList<CharacterWord>,
            totalWords: ArrayList<CharacterWord>,
            contentId: Int,
            sectionId: Long,
            from: Int = -1
        ) {
            context?.let {
                it.startActivity(Intent(it, CharacterStageActivity::class.java).apply {
                    putExtra("index", index)
                    putParcelableArrayListExtra("words", words)
                    putParcelableArrayListExtra("totalWords", totalWords)
                    putExtra("contentId", contentId)
                    putExtra("from", from)
                    putExtra("sectionId", sectionId)
                })
            }
        }
    }
}
