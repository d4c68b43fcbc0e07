/*
 * Runs a character search screen where the user enters text through the toolbar field or a
 * handwriting pad, lists the results and opens a preview or a VIP prompt when a result is tapped.
 * setHandWriteMode switches between the pad and the soft keyboard. KeyboardHeightMonitor reports
 * heights to onKeyboardHeightChanged, which records baseHeight and resizes the pad to match the
 * keyboard. Searches go through searchWithStoragePermission to the presenter, which answers
 * through showResult; its hasMore flag later decides what a tap on a result does. The keyboard
 * listener is attached in onResume and detached in onPause, and onDestroy releases the monitor and
 * cancels any pending browser launch.
 */
package com.belvatia.activity.ui.practisecalligraphy.search

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.extensions.hasPermissions
import com.belvatia.activity.extensions.requestPermissions
import com.belvatia.activity.extensions.setClickListener
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.dictionary.initializer.DictionaryInitializer
import com.belvatia.activity.ui.practisecalligraphy.detail.PractiseDetailActivity
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.utils.keyboard.KeyboardHeightListener
import com.belvatia.activity.utils.keyboard.KeyboardHeightMonitor
import com.belvatia.activity.utils.keyboard.KeyboardUtils
import com.belvatia.activity.web.WebUrls
import com.belvatia.activity.widget.ClearEditText
import com.belvatia.activity.widget.dialog.PreDialog
import com.belvatia.activity.widget.dialog.VipDialog
import com.belvatia.activity.widget.handwritepad.HandWritePad

class PractiseSearchActivity: BaseActivity(), PractiseSearchView, KeyboardHeightListener {

    companion object {

        /**
         * Starts the screen, or does nothing when context is null; onCreate reads back the
         * "handWrite", "vipUrl" and "searchCount" extras.
         */
        fun start(context: Context?, handWrite: Boolean, vipUrl: String?, searchCount: Int?) {
            context?.let {
                val intent = Intent(it, PractiseSearchActivity::class.java)
                intent.putExtra("handWrite", handWrite)
                intent.putExtra("vipUrl", vipUrl)
                intent.putExtra("searchCount", searchCount)
                it.startActivity(intent)
            }
        }
    }

    override fun provideLayout(): Int = com.belvatia.xxb.literacy.R.layout.activity_practise_search

    /**
     * Decides whether dismissing input collapses the pad or hides the soft keyboard.
     */
    private var handWriteMode = false

    private val adapter = PractiseSearchAdapter(mutableListOf())

    /**
     * Created and started at the end of onCreate; callers use safe calls because it is null until
     * then.
     */
    private var presenter: PractiseSearchPresenter? = null

    /**
     * Stored by showResult; when true, tapping any result shows the VIP dialog instead of the
     * preview.
     */
    private var hasMore = false

    /**
     * Kept so that a new schedule or onDestroy can remove the pending launch from toolbarView
     * before it runs.
     */
    private var browserTask: Runnable? = null
    private var toolbarView: View? = null

    /**
     * Last non-positive keyboard height reported, subtracted from later positive reports to size
     * the pad and used as the pad's collapsed height.
     */
    private var baseHeight = 0

    private var keyboardWatcher: KeyboardHeightMonitor? = null

    /**
     * Height the pad opens to in handwriting mode, starting at 300dp and then following each
     * measured keyboard height so both input modes take the same space.
     */
    private var padHeight = DimenUtils.dp2px(300f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "查询汉字页"
        // Inflated without a parent and installed through setCustomToolbar; every search field
        // lookup goes through this view, so each lookup is null-safe.
        toolbarView = LayoutInflater.from(this).inflate(com.belvatia.xxb.literacy.R.layout.layout_practise_search_toolbar, null)
        toolbarView?.findViewById<ImageView>(R.id.backIv)?.setOnClickListener {
            onClickBack()
        }
        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
            setShowClearButton(false)
            // Returns true for every editor action, so all actions are consumed, but only the
            // search action starts a search.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWithStoragePermission()
                }
                true
            }
        }
        // In handwriting mode this view covers the disabled field, and tapping it re-enters that
        // mode, which re-expands the pad after a collapse.
        toolbarView?.findViewById<View>(R.id.fakeSearchView)?.setOnClickListener {
            setHandWriteMode(true)
        }
        toolbarView?.let {
            setCustomToolbar(it)
        }
        val handWrite = intent.getBooleanExtra("handWrite", false)
        setHandWriteMode(handWrite)
        findViewById<ImageView>(R.id.switchKeyboard).setOnClickListener {
            setHandWriteMode(false)
        }
        findViewById<ImageView>(R.id.switchHandWrite).setOnClickListener {
            setHandWriteMode(true)
        }
        findViewById<HandWritePad>(R.id.handWritePad).setWordClickListener(object : HandWritePad.WordClickListener {
            override fun onWordClick(word: String) {
                // Appends the recognised character to the current text; setInputWord then moves
                // the cursor to the end.
                setInputWord(toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.text?.toString() + word)
            }
        })
        findViewById<TextView>(R.id.handWritePadSearch)?.setClickListener {
            searchWithStoragePermission()
        }
        keyboardWatcher = KeyboardHeightMonitor(this)
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { word ->
                showWordPreview(word)
            }
        }
        findViewById<RecyclerView>(R.id.wordsRv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.wordsRv).adapter = adapter
        adapter.emptyView = LayoutInflater.from(this).inflate(com.belvatia.xxb.literacy.R.layout.layout_practise_search_empty, findViewById<RecyclerView>(R.id.wordsRv), false)
        // Starting a drag on the list dismisses whichever input is active, freeing space for the
        // results.
        findViewById<RecyclerView>(R.id.wordsRv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (handWriteMode) {
                        collapseHandWritePad()
                    } else {
                        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
                            KeyboardUtils.hide(this)
                        }
                    }
                }
            }
        })
        findViewById<ConstraintLayout>(R.id.practise_to_vip_cl)?.setClickListener {
            scheduleBrowserOpen()
        }
        presenter = PractiseSearchPresenter(this, this)
        presenter?.start()
        val vipUrl = intent.getStringExtra("vipUrl")
        val searchCount = intent.getIntExtra("searchCount", 1)
        // Asks again on every creation; the grant callback initialises the dictionary data.
        requestStoragePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        keyboardWatcher?.release()
        toolbarView?.removeCallbacks(browserTask)
    }

    override fun onPause() {
        super.onPause()
        // Detached while paused so height reports do not resize views on a hidden screen; onResume
        // reattaches it.
        keyboardWatcher?.listener = null
    }

    override fun onResume() {
        super.onResume()
        keyboardWatcher?.listener = this
        // Rechecked on every resume, so the VIP entry disappears once the user has become VIP, for
        // example after returning from the browser.
        findViewById<ConstraintLayout>(R.id.practise_to_vip_cl)?.visibility = if (AppLike.getInstance().isVip()) View.GONE else View.VISIBLE
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Asks the monitor to measure again, which may lead to a call to onKeyboardHeightChanged.
        keyboardWatcher?.checkHeight()
    }

    override fun setInputWord(word: String) {
        toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
            setText(word)
            setSelection(word.length)
        }
    }

    override fun showResult(words: List<UserPractiseInfoBean.Word>?, hasMore: Boolean) {
        this.hasMore = hasMore
        // A null list is replaced by an empty one, so the adapter shows its empty view.
        adapter.replaceData(words ?: emptyList())
    }

    private fun searchWithStoragePermission() {
        // Without the permission, no search runs, and the user has to search again after granting
        // it.
        if (!hasPermissions(arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            requestStoragePermission()
            return
        }
        presenter?.searchWord(toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.text?.toString() ?: "")
    }

    private fun showVipDialog() {
        VipDialog(this).apply {
            confirm {
                scheduleBrowserOpen()
            }
            show()
        }
    }

    /**
     * Dismisses the input first and opens the VIP center 100ms later; removing the earlier task
     * before posting means repeated taps launch the browser only once.
     */
    private fun scheduleBrowserOpen() {
        if (handWriteMode) {
            collapseHandWritePad()
        } else {
            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.let {
                KeyboardUtils.hide(it)
            }
        }
        toolbarView?.removeCallbacks(browserTask)
        browserTask = Runnable {
            BrowserActivity.start(this@PractiseSearchActivity, WebUrls.vipCenterUrlWithEntrance(), null)
        }
        toolbarView?.postDelayed(browserTask, 100L)
    }

    private fun setHandWriteMode(handWrite: Boolean) {
        // Stops any fling before the input area changes size.
        findViewById<RecyclerView>(R.id.wordsRv).stopScroll()
        handWriteMode = handWrite
        if (handWrite) {
            findViewById<HandWritePad>(R.id.handWritePad).visibility = View.VISIBLE
            findViewById<TextView>(R.id.handWritePadSearch)?.visibility = View.VISIBLE
            // Animates only when the pad is not already at padHeight, for example after
            // collapseHandWritePad shrank it to baseHeight.
            if (findViewById<HandWritePad>(R.id.handWritePad).layoutParams.height != padHeight) {
                TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.rootCl))
                findViewById<HandWritePad>(R.id.handWritePad).setHeight(padHeight)
            }
            // Disabling the field makes the pad its only input, and the overlay catches taps on
            // the field.
            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
                KeyboardUtils.hide(this)
                isEnabled = false
                toolbarView?.findViewById<View>(R.id.fakeSearchView)?.visibility = View.VISIBLE
            }
        } else {
            // INVISIBLE keeps the pad's space in the layout, while the pad's search button is
            // removed with GONE.
            findViewById<HandWritePad>(R.id.handWritePad).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.handWritePadSearch)?.visibility = View.GONE
            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.apply {
                // Showing the keyboard leads to height reports that resize the pad to the
                // keyboard's size.
                KeyboardUtils.show(this)
                isEnabled = true
                toolbarView?.findViewById<View>(R.id.fakeSearchView)?.visibility = View.GONE
            }
        }
    }

    private fun collapseHandWritePad() {
        findViewById<HandWritePad>(R.id.handWritePad).let {
            if (it.isExpanded()) {
                TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.rootCl))
                // Collapsing shrinks the pad to the stored base height. The isExpanded check
                // stops repeated drags from restarting the transition.
                it.setHeight(baseHeight)
                findViewById<TextView>(R.id.handWritePadSearch)?.visibility = View.GONE
            }
        }
    }

    /**
     * A grant initialises the dictionary data, and a denial only shows a toast.
     */
    private fun requestStoragePermission() {
        requestPermissions(arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "为了您更好的学习，学宝\"练字\"功能需要申请设备的\"存储\"权限，以初始化字典数据开始使用字典功能。",
                onGranted = {
                    DictionaryInitializer.instance.initialize(this@PractiseSearchActivity)
                }, onDenied = {
            toast("未获得写入权限")
        })
    }

    private fun showWordPreview(word: UserPractiseInfoBean.Word) {
        if (handWriteMode) {
            collapseHandWritePad()
        } else {
            toolbarView?.findViewById<ClearEditText>(R.id.searchEt)?.let {
                KeyboardUtils.hide(it)
            }
        }
        // hasMore comes from the most recent showResult, so every result of a truncated search
        // leads to the VIP dialog.
        if (hasMore) {
            showVipDialog()
        } else {
            PreDialog(this@PractiseSearchActivity).apply {
                confirm {
                    // Opens the detail screen after confirmation, passing a one-element list
                    // holding the tapped word and the value 2.
                    PractiseDetailActivity.launch(this@PractiseSearchActivity, ArrayList<UserPractiseInfoBean.Word>().apply { add(word) }, 2)
                }
                show()
            }
        }
    }

    /**
     * Trace: a report of 0 sets baseHeight to 0 and, in keyboard mode, animates the pad to 0 and
     * returns; in handwriting mode it falls through but changes nothing because the height is not
     * positive. A report of 800 with baseHeight -40 gives newHeight 840, the list bottom padding
     * becomes 800 plus 50dp, and the pad animates to 840, which becomes padHeight. Positive
     * reports resize the pad in either mode.
     */
    override fun onKeyboardHeightChanged(changedHeight: Int, orientation: Int) {
        // A non-positive height is the base value; the pad height is measured relative to it
        if (changedHeight <= 0) {
            this.baseHeight = changedHeight
            if (!handWriteMode) {
                TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.rootCl))
                findViewById<HandWritePad>(R.id.handWritePad).setHeight(changedHeight)
                return
            }
        }
        val newHeight = changedHeight - baseHeight
        if (changedHeight > 0 && findViewById<HandWritePad>(R.id.handWritePad).layoutParams.height != newHeight) {
            // The extra bottom padding keeps the last results scrollable above a pad or keyboard
            // of the reported height.
            findViewById<RecyclerView>(R.id.wordsRv).setPadding(0, DimenUtils.dp2px(20f), 0, changedHeight + DimenUtils.dp2px(50f))
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.rootCl))
            findViewById<HandWritePad>(R.id.handWritePad).setHeight(newHeight)
            padHeight = newHeight
        }
    }
}
