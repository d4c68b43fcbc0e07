/*
 * Loads a book catalog for a CatalogView and keeps the chosen grade and book in step with saved
 * settings. start restores the selection, redraws the header, registers on EventBus and loads, and
 * stop must be called to unregister. A load stores the raw result in data, turns it into items,
 * and either lists them or shows an empty state, with the header filled from data by applyInfo.
 * Picking another book goes through SwitchBookActivity and returns through onActivityResult, which
 * saves the choice and reloads.
 */
package com.belvatia.activity.ui.index.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belvatia.activity.AppLike
import com.belvatia.activity.RxUtils
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.ui.switchbook.SwitchBookActivity
import com.belvatia.activity.utils.AppConfigs
import com.belvatia.activity.utils.NetworkUtils
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

abstract class BookListPresenter<B : Any, D : Any, A, V : CatalogView<D, A>>(private val context: Context?, val view: V) : CatalogPresenter<B, D> {

    // 当前选中的年级，默认为1
    protected var grade = 1
        private set
        get
    // 上一次选中的书，初始值为-1
    protected var bookId = -1
        private set
        get

    /**
     * Raw result of the last load, set inside the map step and read by applyInfo through getTitle,
     * getSubtitle and getCoverUrl.
     */
    private var data: B? = null

    override fun start() {
        grade = getSavedGrade()
        bookId = getSavedBookId()
        // If getSavedGrade returns -1, the app-wide selection is used instead. A stored selection
        // of -1 becomes 1. With no selection, the user's grade is used.
        if (grade == -1) {
            grade = if (AppLike.getInstance().hasUserGrade()) {
                if (AppLike.getInstance().getUserGrade() == -1) 1 else AppLike.getInstance().getUserGrade()
            } else {
                AppLike.getInstance().getDefaultGrade()
            }
        }

        // Draws the header with whatever the info already holds before any data arrives.
        view.getBookInfo().invalidate()
        EventBus.getDefault().register(this)

        retry()
    }

    /**
     * 将数据应用于视图
     */
    private fun applyInfo() {
        view.getBookInfo().let {
            it.edition = getTitle(data)
            it.gradeTerm = getSubtitle(data)
            it.cover = getCoverUrl(data)
            it.invalidate()
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    protected fun loadData() {
        // If observeSource returns null the whole chain is skipped, so no loading state or
        // disposable appears.
        observeSource()
            ?.delay(300, TimeUnit.MILLISECONDS)
            ?.map<List<D>> {
                setData(it)
                parseItems(it)
            }
            ?.applySchedulers()
            ?.subscribe({
                if (RxUtils.isNullOrEmpty(it)) {
                    applyInfo()
                    // Only grade 7 with no saved book (-1) gets showEmpty; for example, grade 3 or
                    // any saved id gives showPreparingEmpty.
                    if (bookId == -1 && grade == 7) {
                        view.showEmpty()
                    } else {
                        view.showPreparingEmpty()
                    }
                } else {
                    showList(it)
                }
            }, {
                if (!handleError(it))
                    view.showError()
            })
            ?.apply {
                // Registered with the view so it can be disposed with it.
                view.showContentLoading()
                view.addDisposable(this)
            }
    }

    protected fun setData(value: B?) {
        this.data = value
    }

    protected open fun showList(list: List<D>) {
        applyInfo()
        view.showItems(list)
    }

    protected open fun handleError(e: Throwable): Boolean {
        return false
    }

    override fun resume() {
        super.resume()
    }

    override fun retry() {
        // With a null context retry does nothing.
        context?.let {
            if (!NetworkUtils.isNetworkConnected(it)) {
                view.showNetworkUnavailable()
            } else {
                loadData()
            }
        }
    }

    override fun openSwitchBook(subject: Int, type: Int) {
        // 将要选中的年级
        var toChooseGrade = grade
        var toChooseTerm = AppConfigs.defaultTerm()
        // Grade 7 opens the picker at grade 1, term 1; other grades keep their grade with the
        // default term.
        if (grade == 7) {
            toChooseGrade = 1
            toChooseTerm = 1
        }
        // The view must be an Activity, and 111 is the request code that onActivityResult checks.
        SwitchBookActivity.launch(view as Activity, subject, toChooseGrade, toChooseTerm, type, 111)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 111 && data != null) {
            // Missing extras fall back to grade 1 and book -1; both are saved before reloading.
            grade = data.getIntExtra("grade", 1)
            bookId = data.getIntExtra("id", -1)
            saveGrade(grade)
            saveBookId(bookId)
            refresh()
            retry()
        }
    }
}
