/*
 * Lets the user pick a textbook by grade and term. onCreate reads the extras, sets up a
 * three-column grid, and adds tabs for grades 1 to 6 and for the two terms. A tab tap changes
 * grade or volume, then calls loadBooks, which marks the tabs from those fields and requests the
 * books for them. booksRequest keeps only the latest request. Tapping a book returns the current
 * grade with the book's id.
 */
package com.belvatia.activity.ui.switchbook

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.model.tools.SwitchBookData
import com.belvatia.activity.http.repository.BaseRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.activity.utils.GradeHelper
import com.belvatia.activity.web.api.CommonApi
import com.belvatia.activity.widget.LoadingLayout
import com.belvatia.xxb.literacy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_switch_book.*

/**
 * The textbooks of a grade and term. Choosing one returns RESULT_OK with its "grade" and "id".
 * Extras: subject, grade, volume (the term: 1 上册, 2 下册) and type, as the catalogue puts them.
 */
class SwitchBookActivity : BaseActivity() {

    // Defaults used when an extra is missing; subject and type never change here and go with every
    // request.
    private var subject = 1
    private var grade = 1
    private var volume = 1
    private var type = 10
    // Starts empty; every response replaces the whole list.
    private val adapter = BookAdapter()
    // The page states cover only the book list, so the grade and term tabs stay
    private var bookStates: LoadingLayout? = null
    private var booksRequest: Disposable? = null

    override fun provideLayout(): Int = R.layout.activity_switch_book

    override fun getLoadingLayout(): LoadingLayout? = bookStates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle("切换课本")
        subject = intent.getIntExtra("subject", 1)
        grade = intent.getIntExtra("grade", 1)
        volume = intent.getIntExtra("volume", 1)
        type = intent.getIntExtra("type", 10)
        bookRv.layoutManager = GridLayoutManager(this, 3)
        bookRv.adapter = adapter
        // Retry reloads the grade and term selected now.
        bookStates = LoadingLayout.wrapView(bookRv).setRetryListener(View.OnClickListener { loadBooks() })
        // getItem gives null for a position outside the data, and then no result is set. The
        // returned grade is the one selected now, which may differ from the extra passed in.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { book ->
                setResult(Activity.RESULT_OK, Intent().putExtra("grade", grade).putExtra("id", book.id))
                finish()
            }
        }
        // Tabs are added in order, so child i of each row stands for grade or volume i + 1;
        // loadBooks relies on this when it marks tabs.
        for (g in 1..6) addTab(gradeLl, GradeHelper.getGradeName(g)) { grade = g }
        addTab(termLl, "上册") { volume = 1 }
        addTab(termLl, "下册") { volume = 2 }
        // The first load marks the tabs from the extras.
        loadBooks()
    }

    private fun addTab(parent: LinearLayout, text: String, onSelect: () -> Unit) {
        val tab = TextView(this).apply {
            this.text = text
            gravity = Gravity.CENTER
            setPadding(DimenUtils.dp2px(16f), 0, DimenUtils.dp2px(16f), 0)
            setOnClickListener {
                // The field changes before loadBooks, so the marking and the request both use the
                // new value; tapping the selected tab reloads it.
                onSelect()
                loadBooks()
            }
        }
        // The parent decides the width: the two term tabs share the row equally (width 0, weight
        // 1), while grade tabs wrap their text.
        val params = if (parent == termLl) LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
        else LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        parent.addView(tab, params)
    }

    /** Marks the chosen grade and term, then loads their books. */
    private fun loadBooks() {
        // A grade outside 1..6 leaves every grade tab unmarked.
        for (i in 0 until gradeLl.childCount) markTab(gradeLl.getChildAt(i) as TextView, i + 1 == grade)
        for (i in 0 until termLl.childCount) markTab(termLl.getChildAt(i) as TextView, i + 1 == volume)
        showContentLoading()
        booksRequest?.dispose() // only the answer for the marked grade and term fills the list
        addDisposable(BaseRepository.createService(CommonApi::class.java).getSpecialPracticeBookList(subject, type, grade, volume)
            .applySchedulers()
            .subscribe({
                adapter.replaceData(it.data)
                // An empty answer shows the empty state instead of a blank grid.
                if (it.data.isEmpty()) showEmpty() else showContent()
            }, {
                // Any failure shows the error state, whose retry calls loadBooks again.
                showError()
            }).also { booksRequest = it })
    }

    private fun markTab(tab: TextView, selected: Boolean) {
        tab.isSelected = selected
        tab.setTextColor(if (selected) Color.parseColor("#3BA1FF") else Color.parseColor("#666666"))
    }

    private class BookAdapter : BaseQuickAdapter<SwitchBookData, BaseViewHolder>(R.layout.layout_switch_book_item, ArrayList()) {
        override fun convert(helper: BaseViewHolder, item: SwitchBookData) {
            // Each cell shows the book's cover, edition and title from the item layout.
            XXBImageLoader.getInstance().load(mContext, item.cover, helper.itemView.findViewById(R.id.book_cover_iv))
            helper.itemView.findViewById<TextView>(R.id.book_edition_tv).text = item.edition
            helper.itemView.findViewById<TextView>(R.id.book_title_tv).text = item.title
        }
    }

    companion object {
        /** Opens the book list from activity; the choice comes back to its onActivityResult under requestCode. */
        fun launch(activity: Activity, subject: Int, grade: Int, volume: Int, type: Int, requestCode: Int) {
            // The extra names match the ones onCreate reads.
            activity.startActivityForResult(Intent(activity, SwitchBookActivity::class.java)
                .putExtra("subject", subject).putExtra("grade", grade).putExtra("volume", volume).putExtra("type", type), requestCode)
        }
    }
}
