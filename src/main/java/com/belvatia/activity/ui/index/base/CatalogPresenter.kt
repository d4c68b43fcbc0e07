/*
 * Defines what the catalog screen's presenter supplies: a stream of B from observeSource, from
 * which the title, subtitle, cover URL and list of D items are read, plus retry, refresh and a
 * saved book id and grade.
 */
package com.belvatia.activity.ui.index.base

import android.content.Intent
import com.belvatia.activity.ui.base.BasePresenter
import io.reactivex.Observable

interface CatalogPresenter<B, D>: BasePresenter {

    fun openSwitchBook(subject: Int, type: Int)

    /**
     * 加载数据
     */
    fun observeSource(): Observable<B>

    /**
     * 刷新数据源
     */
    fun refresh()

    /**
     * 从源数据中获取标题
     */
    fun getTitle(source: B?): String

    /**
     * 从源数据中获取子标题
     */
    fun getSubtitle(source: B?): String

    /**
     * 从源数据中获取封面
     */
    fun getCoverUrl(source: B?): String

    /**
     * 从源数据中获取条目
     */
    fun parseItems(source: B?): List<D>

    /**
     * 处理重试请求
     */
    fun retry()

    fun saveBookId(bookId: Int)

    fun saveGrade(grade: Int)

    /**
     * Called from BaseCatalogActivity.onDestroy after super.onDestroy and after the cover
     * animation is cancelled.
     */
    override fun stop()

    fun getSavedBookId(): Int

    fun getSavedGrade(): Int

    /**
     * 处理Activity返回处理
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
