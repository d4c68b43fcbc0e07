/*
 * Shows the outcome of a character stage: a five-column grid of the stage's words, a summary line,
 * stars and a bottom panel that slides into view. onCreate builds the presenter and calls start
 * before initViews. start reads the extras that the companion start put into the intent, then
 * calls back showResult and showStars. Because the adapter is a field, data handed to it in that
 * callback is kept and shown once initViews attaches it to wordRv.
 */
package com.belvatia.activity.ui.index.character.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.index.character.adapter.CharacterStageResultAdapter
import kotlinx.android.synthetic.main.activity_character_stage_result.*

class CharacterStageResultActivity : BaseActivity(), CharacterStageResultView {

    private var presenter: CharacterStageResultPresenter? = null

    private val adapter = CharacterStageResultAdapter(mutableListOf())

    override fun provideLayout(): Int = com.belvatia.xxb.literacy.R.layout.activity_character_stage_result

    override fun enableLightStatusBar(): Boolean = false

    override fun baseMode(): Boolean = false

    override fun enableToolbar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("识字结果页")
        ImmersionBar.with(this).init()
        ImmersionBar.setTitleBar(this, clTop)
        // The activity is passed as both Context and view, and the presenter reads the intent
        // through the view.
        presenter = CharacterStageResultPresenterImpl(this, this)
        presenter?.start()
        initViews()
    }

    private fun initViews() {
        // restartStage launches the stage again before this screen finishes, so the result page is
        // not left behind the new stage.
        again?.setOnClickListener {
            presenter?.restartStage()
            finish()
        }
        complete?.setOnClickListener {
            finish()
        }
        close?.setOnClickListener {
            finish()
        }
        wordRv?.layoutManager = GridLayoutManager(this, 5)
        wordRv?.adapter = adapter
        adapter.loadFont(this)
    }

    // A null list leaves the grid and summary untouched, and completed is then ignored.
    override fun showResult(list: List<CharacterWord>?, completed: Int) {
        list?.let {
            adapter.replaceData(it)
            characters_result_report?.text = "本课文共${it.size}个字 完成${completed}个字"
        }
    }

    // post waits until bottomLl has been laid out, so its height is known. The panel first moves
    // down by its own height, for example 240 px, which pushes it out of sight. It then slides
    // linearly back to 0 after a 300 ms delay and is made visible when the animation starts.
    override fun showStars(stars: Int) {
        starResultLl.showStars(stars)
        bottomLl.post {
            bottomLl?.translationY = bottomLl?.height?.toFloat() ?: 0f
            bottomLl.animate().translationY(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    bottomLl.visibility = View.VISIBLE
                }
            }).setInterpolator(LinearInterpolator()).setStartDelay(300).start()
        }
    }

    companion object {
        /**
         * Of these keys, the presenter reads only words, totalWords, contentId and sectionId. A
         * null context starts nothing.
         */
        fun start(context: Context?, index: Int, words: ArrayList<CharacterWord>, totalWords: ArrayList<CharacterWord>, contentId: Int, sectionId: Long, from: Int = -1) {
            context?.let {
                val intent = Intent(it, CharacterStageResultActivity::class.java)
                intent.putExtra("index", index)
                intent.putParcelableArrayListExtra("words", words)
                intent.putParcelableArrayListExtra("totalWords", totalWords)
                intent.putExtra("contentId", contentId)
                intent.putExtra("from", from)
                intent.putExtra("sectionId", sectionId)
                it.startActivity(intent)
            }
        }
    }
}
