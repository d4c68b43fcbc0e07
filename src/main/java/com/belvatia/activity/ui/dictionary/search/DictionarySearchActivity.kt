/*
 * Runs a dictionary search screen whose query comes from a toolbar text field, typed with the soft
 * keyboard or filled in by a handwriting pad. Text changes and the keyboard search action go to a
 * SearchPresenter, which sends matching words back through showWords into the list adapter. A
 * KeyboardHeightMonitor reports keyboard heights only between onResume and onPause, and those
 * heights set the handwriting pad's size so it takes over the keyboard's area. handWriteMode
 * decides whether the real field can be edited or is covered by a fake view.
 */
package com.belvatia.activity.ui.dictionary.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.belvatia.activity.R
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.dictionary.DictionarySearchHelper
import com.belvatia.activity.ui.dictionary.detail.NewDictionaryDetailActivity
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.utils.keyboard.KeyboardHeightListener
import com.belvatia.activity.utils.keyboard.KeyboardHeightMonitor
import com.belvatia.activity.utils.keyboard.KeyboardUtils
import com.belvatia.activity.widget.ClearEditText
import com.belvatia.activity.widget.handwritepad.HandWritePad
import kotlinx.android.synthetic.main.activity_dictionary_search.*
import java.util.Collections

class DictionarySearchActivity : BaseActivity(), SearchView, KeyboardHeightListener {

    /**
     * True while the handwriting pad replaces the soft keyboard; it is set from the "handWrite"
     * extra and changed only through setHandWriteMode.
     */
    private var handWriteMode = false
    /**
     * Height reported while the keyboard was closed (zero or less); later heights are measured
     * from it, so an offset reported while closed is not counted in the pad height.
     */
    private var closedKeyboardHeight = 0
    /**
     * Height restored whenever the pad is shown or expanded; it starts at 300dp and is replaced by
     * each new height derived from the keyboard.
     */
    private var handWritePadHeight = DimenUtils.dp2px(300f)

    /**
     * Custom toolbar holding the back button, the search field and the fake search view; every
     * lookup goes through it with null-safe calls.
     */
    private var toolbarView: View? = null

    private val adapter = DictionarySearchAdapter(ArrayList())

    private var presenter: SearchPresenter? = null

    private var keyboardMonitor: KeyboardHeightMonitor? = null

    override fun provideLayout(): Int = com.belvatia.xxb.literacy.R.layout.activity_dictionary_search

    /**
     * Replaces the whole list; an empty list makes the adapter show the empty view set in
     * onCreate.
     */
    override fun showWords(words: List<DictionaryWord>) {
        adapter.replaceData(words)
    }

    /**
     * Setting the text fires the TextWatcher, so this also starts a search; the cursor moves to
     * the end so that later input appends.
     */
    override fun setSearchWord(word: String) {
        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
            setText(word)
            setSelection(word.length)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle("字典搜索页")

        toolbarView =
            LayoutInflater.from(this).inflate(com.belvatia.xxb.literacy.R.layout.layout_dictionary_search_toolbar, null)
        toolbarView?.findViewById<ImageView>(R.id.backIv)?.setOnClickListener {
            onClickBack()
        }
        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
            setShowClearButton(false)
            addTextChangedListener(object : TextWatcher {
                // Clearing the field empties the list directly without calling the presenter.
                override fun afterTextChanged(s: Editable?) {
                    val word = s?.toString()
                    if (word.isNullOrEmpty()) {
                        showWords(Collections.emptyList())
                    } else {
                        presenter?.search(
                            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.text?.toString() ?: ""
                        )
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
            // Returning true consumes every editor action, not only search, so the IME skips its
            // default handling.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    presenter?.search(
                        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.text?.toString() ?: ""
                    )
                }
                true
            }
        }
        // In handwriting mode the fake view covers the disabled field; tapping it applies the mode
        // again, which restores the pad to handWritePadHeight if the pad has shrunk.
        toolbarView?.findViewById<View>(R.id.fakeSearchView)?.setOnClickListener {
            setHandWriteMode(true)
        }
        toolbarView?.let {
            setCustomToolbar(it)
        }

        // Reads the extra written by startWithHandWrite and defaults to keyboard mode.
        handWriteMode = intent.getBooleanExtra("handWrite", false)
        setHandWriteMode(handWriteMode)
        switchKeyboard.setOnClickListener {
            setHandWriteMode(false)
        }
        switchHandWrite.setOnClickListener {
            setHandWriteMode(true)
        }
        // Each recognized character is appended to the current text, so "好" then "学" gives "好学",
        // and each append starts a new search through the watcher.
        handWritePad.setWordClickListener(object : HandWritePad.WordClickListener {
            override fun onWordClick(word: String) {
                val oldWord = toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.text?.toString()
                setSearchWord(oldWord + word)
            }
        })

        // Created here, but it delivers heights only after onResume assigns the listener.
        keyboardMonitor = KeyboardHeightMonitor(this)

        // Opens the detail screen only when the quota check passes; otherwise the handwriting pad
        // is expanded instead.
        adapter.setOnItemClickListener { _, _, position ->
            val word = adapter.getItem(position)
            if (word != null) {
                if (DictionarySearchHelper.instance.checkSearchQuota(this)) {
                    NewDictionaryDetailActivity.launch(this, word)
                } else {
                    expandHandWritePad()
                }
            }
        }
        wordsRv.layoutManager = LinearLayoutManager(this)
        wordsRv.adapter = adapter
        val emptyView = LayoutInflater.from(this)
            .inflate(com.belvatia.xxb.literacy.R.layout.layout_practise_search_empty, wordsRv, false)
        adapter.emptyView = emptyView
        // Starting a drag on the list hides the soft keyboard in keyboard mode, or expands the pad
        // again in handwriting mode.
        wordsRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (handWriteMode) {
                        expandHandWritePad()
                    } else {
                        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
                            KeyboardUtils.hide(this)
                        }
                    }
                }
            }
        })

        // start runs after the text watcher is attached, so a word passed in by startWithWord
        // fills the field and is searched at once.
        presenter = DictionarySearchPresenter(this, this)
        presenter?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardMonitor?.release()
    }

    override fun onPause() {
        super.onPause()
        // Heights are handled only while the screen is in the foreground; onResume attaches the
        // listener again.
        keyboardMonitor?.listener = null
    }

    override fun onResume() {
        super.onResume()
        keyboardMonitor?.listener = this
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        keyboardMonitor?.checkHeight()
    }

    /**
     * A height of zero or less means the keyboard has closed. It is stored as the baseline, and in
     * keyboard mode the pad collapses to that height with an animation. In handwriting mode a
     * closing keyboard leaves the pad as it is, because the check below needs a positive height.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height <= 0) {
            closedKeyboardHeight = height
            if (!handWriteMode) {
                TransitionManager.beginDelayedTransition(rootCl)
                handWritePad.setHeight(height)
                return
            }
        }

        // 以键盘收起时记录的高度为基准计算手写板高度
        val newHandWritePadHeight = height - closedKeyboardHeight
        // Example: with a baseline of 0 and a reported height of 800 px, the pad becomes 800 px,
        // so switching to handwriting keeps the keyboard's footprint. An unchanged height skips
        // the transition.
        if (height > 0 && handWritePad.layoutParams.height != newHandWritePadHeight) {
            // A bottom padding equal to the height plus 50dp keeps the last rows scrollable above
            // the keyboard or the pad.
            wordsRv.setPadding(0, DimenUtils.dp2px(20f), 0, height + DimenUtils.dp2px(50f))
            TransitionManager.beginDelayedTransition(rootCl)
            handWritePad.setHeight(newHandWritePadHeight)
            handWritePadHeight = newHandWritePadHeight
        }
    }

    /**
     * Handwriting mode hides the keyboard, disables the field and shows the fake view over it.
     * Keyboard mode makes the pad INVISIBLE, so its space stays reserved, enables the field again
     * and opens the keyboard.
     */
    private fun setHandWriteMode(handWrite: Boolean) {
        wordsRv.stopScroll()
        handWriteMode = handWrite
        if (handWriteMode) {
            handWritePad.visibility = View.VISIBLE
            // The pad is animated only when its height differs from the stored one.
            if (handWritePad.layoutParams.height != handWritePadHeight) {
                TransitionManager.beginDelayedTransition(rootCl)
                handWritePad.setHeight(handWritePadHeight)
            }
            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
                KeyboardUtils.hide(this)
                isEnabled = false
                toolbarView?.findViewById<View>(R.id.fakeSearchView)?.visibility = View.VISIBLE
            }
        } else {
            handWritePad.visibility = View.INVISIBLE
            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
                KeyboardUtils.show(this)
                isEnabled = true
                toolbarView?.findViewById<View>(R.id.fakeSearchView)?.visibility = View.GONE
            }
        }
    }

    private fun expandHandWritePad() {
        // handWritePadHeight is the last measured pad height, 300dp until the monitor reports one.
        if (!handWritePad.isExpanded()) {
            TransitionManager.beginDelayedTransition(rootCl)
            handWritePad.setHeight(handWritePadHeight)
        }
    }

    companion object {
        /**
         * Adds the "word" extra that DictionarySearchPresenter.start copies into the search field;
         * a null context does nothing.
         */
        fun startWithWord(context: Context?, word: String) {
            context?.run {
                val intent = Intent(this, DictionarySearchActivity::class.java)
                intent.putExtra("word", word)
                startActivity(intent)
            }
        }

        /**
         * Adds the "handWrite" extra read in onCreate; a null context does nothing.
         */
        fun startWithHandWrite(context: Context?, handWrite: Boolean) {
            context?.run {
                val intent = Intent(this, DictionarySearchActivity::class.java)
                intent.putExtra("handWrite", handWrite)
                startActivity(intent)
            }
        }
    }
}
