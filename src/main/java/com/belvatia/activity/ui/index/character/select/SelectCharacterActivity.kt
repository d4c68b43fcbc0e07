/*
 * Screen where the user picks characters from two grids, one for writing and one for reading, and
 * then starts a stage. The presenter loads the words and calls showWords. It can also call
 * refreshAdapters and setBeginEnabled, which both switch to the UI thread, so they can be called
 * from other threads. Whether the user taps the begin button or a single character, a guest is
 * sent to quick login and does not reach the presenter. The presenter is started in onCreate,
 * resumed in onResume and stopped in onDestroy.
 */
package com.belvatia.activity.ui.index.character.select

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.login.onestep.ShanyanLoginHelper
import kotlinx.android.synthetic.main.activity_select_character.*

class SelectCharacterActivity : BaseActivity(), CharacterSelectView {

    private var presenter: CharacterSelectContract? = null

    private var writeAdapter: SelectCharacterAdapter? = null

    private var readAdapter: SelectCharacterAdapter? = null

    override fun provideLayout(): Int = com.belvatia.xxb.literacy.R.layout.activity_select_character

    override fun enableMultiStatus(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("选择识字页")
        // The retry button of the multi-status layout reloads the words.
        setRetryClickListener(View.OnClickListener {
            presenter?.loadWords()
        })
        // Both grids show five characters per row.
        rv_write.layoutManager = GridLayoutManager(this, 5)
        rv_write.setHasFixedSize(true)
        rv_write.isNestedScrollingEnabled = false
        rv_read.layoutManager = GridLayoutManager(this, 5)
        rv_read.setHasFixedSize(true)
        rv_read.isNestedScrollingEnabled = false
        // For a guest, loading is shown before quick login. onResume hides it again when the user
        // comes back to this screen.
        sb_begin.setOnClickListener {
            if (AppLike.getInstance().isGuest()) {
                showLoading()
                //闪验登录
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                presenter?.startStage()
            }
        }
        // This runs instead of the normal click while begin is disabled.
        sb_begin.setDisableClickListener {
            toast("先选择要学习的汉字哦～")
        }
        // The listeners above call the presenter through ?., so taps before this line do nothing.
        presenter = SelectCharacterPresenter(this, this)
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        hideLoading()
    }

    override fun refreshAdapters() {
        runOnUiThread {
            writeAdapter?.notifyDataSetChanged()
            readAdapter?.notifyDataSetChanged()
        }
    }

    // The header's icon and label depend only on isWrite. The view is inflated with no parent.
    private fun createHeaderView(isWrite: Boolean): View {
        val icon = if (isWrite) com.belvatia.xxb.literacy.R.mipmap.can_wirter_ic else com.belvatia.xxb.literacy.R.mipmap.can_know_ic
        val text = if (isWrite) "我会写" else "我会认"
        val view = LayoutInflater.from(this).inflate(com.belvatia.xxb.literacy.R.layout.layout_select_word_header, null)
        view.findViewById<TextView>(R.id.select_char_header_tv)?.text = text
        view.findViewById<ImageView>(R.id.select_char_header_iv)?.setImageResource(icon)
        return view
    }

    // New adapters are made on every call. An empty list hides that grid's container and leaves
    // its adapter as it was. Begin is disabled only when there are no write words, and is
    // otherwise left in its current state. showContent then switches the multi-status layout to
    // the content.
    override fun showWords(writeWords: List<CharacterWord>, readWords: List<CharacterWord>) {
        sb_begin.visibility = View.VISIBLE
        if (writeWords.isEmpty()) {
            rv_write_fsl.visibility = View.GONE
        } else {
            writeAdapter = SelectCharacterAdapter(writeWords)
            writeAdapter?.loadTypeface(this)
            writeAdapter?.addHeaderView(createHeaderView(true))
            writeAdapter?.setOnItemClickListener { _, _, position ->
                selectItem(writeAdapter!!, position, true)
            }
            rv_write.adapter = writeAdapter
        }
        if (readWords.isEmpty()) {
            lrv_read_fsl.visibility = View.GONE
        } else {
            readAdapter = SelectCharacterAdapter(readWords)
            readAdapter?.loadTypeface(this)
            readAdapter?.addHeaderView(createHeaderView(false))
            readAdapter?.setOnItemClickListener { _, _, position ->
                selectItem(readAdapter!!, position, false)
            }
            rv_read.adapter = readAdapter
        }
        if (writeWords.isEmpty()) {
            setBeginEnabled(false)
        }
        showContent()
    }

    override fun setBeginEnabled(enable: Boolean) {
        runOnUiThread {
            sb_begin.setEnable(enable)
        }
    }

    // A position with no item does nothing. A guest goes to quick login without the loading
    // indicator. Otherwise the presenter gets the word, its position and which grid it came from.
    private fun selectItem(adapter: SelectCharacterAdapter, position: Int, isWrite: Boolean) {
        adapter.getItem(position)?.let {
            if (AppLike.getInstance().isGuest()) {
                ShanyanLoginHelper.getInstance().quickLogin(fragment = false)
            } else {
                presenter?.startStageAt(it, position, isWrite)
            }
        }
    }

    companion object {
        /**
         * Only sectionId and contentId are passed. A null context starts nothing.
         */
        fun start(context: Context?, sectionId: Long, contentId: Int) {
            context?.let {
                val intent = Intent(it, SelectCharacterActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                intent.putExtra("contentId", contentId)
                it.startActivity(intent)
            }
        }
    }
}
