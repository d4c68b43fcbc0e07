/*
 * Lists the screen-side calls of the catalog: BaseCatalogActivity calls createAdapter,
 * createHelper and loadData once each in onCreate, and passes an item to onItemClick only when
 * canOpenItem returns true.
 */
package com.belvatia.activity.ui.index.base

import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.ui.base.BaseView
import io.reactivex.disposables.Disposable

interface CatalogView<D, A>: BaseView {

    fun loadData()

    fun addDisposable(disposable: Disposable)

    fun createAdapter(): A

    fun createHelper(): BookInfoBinder

    fun getBookInfo(): BookInfo

    fun canOpenItem(item: D): Boolean

    fun onItemClick(item: D, position: Int)

    /**
     * 根据返回数据刷新界面
     */
    fun showItems(items: List<D>)

    /**
     * 展示正在准备的空状态
     */
    fun showPreparingEmpty()

    /**
     * 展示幼儿园大班的空状态
     */
    fun showPreschoolEmpty()

    /**
     * The default empty bodies make these four callbacks optional to implement.
     */
    fun showBookTitle(title: String) {}

    /**
     * 展示banner弹窗
     */
    fun showBannerDialog(banner: BannerImagesBean.Banner?) {}

    /**
     * 展示banner
     */
    fun onBannerShown(banner: BannerImagesBean.Banner?) {}

    /**
     * 显示提示
     */
    fun showTip(tip: String) {}
}
