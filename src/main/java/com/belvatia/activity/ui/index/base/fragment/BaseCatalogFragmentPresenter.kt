/*
 * Base presenter for a catalog screen. start() picks the grade and book id, registers with
 * EventBus, loads the list and fetches two banner slots, and stop() unregisters. Loading runs
 * through observeSource() and parseItems() and ends in the view's empty, error or list state.
 * Picking a book goes out through openSwitchBook() and returns in onActivityResult(), which saves
 * the new grade and id and reloads. The grade, selectedId and currentItem fields are shared by all
 * of these paths.
 */
package com.belvatia.activity.ui.index.base.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.belvatia.activity.AppLike
import com.belvatia.activity.RxUtils
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.index.base.CatalogPresenter
import com.belvatia.activity.ui.index.base.CatalogView
import com.belvatia.activity.ui.index.character.fragment.CharacterMainFragment
import com.belvatia.activity.ui.switchbook.SwitchBookActivity
import com.belvatia.activity.utils.AppConfigs
import com.belvatia.activity.utils.NetworkUtils

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import java.util.concurrent.TimeUnit

abstract class BaseCatalogFragmentPresenter<B, D, A, V>(
    private var context: Context?,
    private val view: V) : CatalogPresenter<B, D> where V : CatalogView<D, A> {

    private var grade = 1

    private var selectedId = -1

    private var currentItem: B? = null

    abstract fun getItemTitle(item: B?): String

    override fun start() {
        grade = getSavedGrade()
        selectedId = getSavedBookId()
        // A saved grade of -1 means none was stored. In that case the user's grade is used, with
        // -1 mapped to 1, or the default grade if the user has none. Example: nothing is saved and
        // the user grade is -1, so grade becomes 1.
        grade = if (grade != -1) {
            grade
        } else {
            if (AppLike.getInstance().hasUserGrade()) {
                if (AppLike.getInstance().getUserGrade() != -1) AppLike.getInstance().getUserGrade() else 1
            } else {
                AppLike.getInstance().getDefaultGrade()
            }
        }
        view.getBookInfo().also {
            it.invalidate()
        }
        setTitleByItem()

        // This registration is undone in stop(), and EventBus throws if the same object registers
        // twice, so start() must not run again before stop().
        EventBus.getDefault().register(this)

        retry()

        loadHomeOneMinDialogShow()
        loadHomeOneMinBanner()
    }

    override fun resume() {
        super.resume()
        loadHomeOneMinDialogShow()
        loadHomeOneMinBanner()
    }

    /**
     * Nothing happens while context is null. Without a connection the view shows the network state
     * instead of loading.
     */
    override fun retry() {
        context?.apply {
            if (NetworkUtils.isNetworkConnected(this)) {
                loadData()
            } else {
                view.showNetworkUnavailable()
            }
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    protected fun loadData() {
        // If observeSource() returns null, the chain is skipped and no loading state is shown. The
        // item is stored before parsing so that refreshCatalog() and the title read the item just
        // loaded.
        observeSource()
            ?.delay(300L, TimeUnit.MILLISECONDS)
            ?.map {
                setCurrentItem(it)
                parseItems(it)
            }
            ?.applySchedulers()
            ?.subscribe({
                // An empty result still refreshes the header. Grade 7 with no selected book gets
                // the preschool empty view, and every other case gets the preparing view.
                if (RxUtils.isNullOrEmpty(it)) {
                    refreshCatalog()
                    if (getSelectedId() == -1 && getGrade() == 7) {
                        getView().showPreschoolEmpty()
                    } else {
                        getView().showPreparingEmpty()
                    }
                } else {
                    onListLoaded(it)
                }
            }, {
                if (!handleLoadError(it)) {
                    getView().showError()
                }
            })?.also {
                // This runs after subscribe() returns. delay() hands results to another scheduler,
                // so they arrive after the loading state is set.
                view.showContentLoading()
                view.addDisposable(it)
            }
    }

    protected open fun onListLoaded(list: List<D>) {
        refreshCatalog()
        view.apply {
            showItems(list)
        }
    }

    protected open fun handleLoadError(e: Throwable): Boolean {
        return false
    }

    override fun openSwitchBook(subject: Int, type: Int) {
        var grade = this.grade
        var volume = AppConfigs.defaultTerm()
        // Grade 7 is sent as grade 1, volume 1, and any other grade is sent with the default term.
        // Example: grade 3 sends grade 3 and AppConfigs.defaultTerm().
        if (this.grade == 7) {
            grade = 1
            volume = 1
        }
        // The intent is started only when the view is a CharacterMainFragment, using request code
        // 111, which onActivityResult() checks.
        val intent = Intent(context, SwitchBookActivity::class.java)
        intent.putExtra("subject", subject)
        intent.putExtra("grade", grade)
        intent.putExtra("volume", volume)
        intent.putExtra("type", type)
        (view as? CharacterMainFragment)?.startActivityForResult(intent, 111)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Missing extras fall back to grade 1 and id -1. Both values are saved before refresh()
        // and retry() reload the screen.
        if (resultCode != Activity.RESULT_OK || requestCode != 111 || data == null) {
            return
        }
        grade = data.getIntExtra("grade", 1)
        selectedId = data.getIntExtra("id", -1)
        saveGrade(grade)
        saveBookId(selectedId)
        refresh()
        retry()
    }

    /**
     * Pushes the source's edition, grade and cover to the header, then refreshes the title.
     */
    private fun refreshCatalog() {
        view.getBookInfo().also {
            it.edition = getTitle(currentItem)
            it.gradeTerm = getSubtitle(currentItem)
            it.cover = getCoverUrl(currentItem)
            // invalidate() comes after all three fields are set, so the header redraws with the
            // new values.
            it.invalidate()
            setTitleByItem()
        }
    }

    private fun setTitleByItem() {
        view.apply {
            showBookTitle(getItemTitle(currentItem))
        }
    }

    private fun loadHomeOneMinBanner() {
        RxUtils.scopeOf(view as BaseFragment).launch {
            with(CommonRepository.getInstance().getHomeBanners(22, 2)) {
                // On success only the first banner is passed, and an empty list passes nothing. A
                // result carrying an exception passes null.
                if (isSuccess) value?.let { it.data.banners.firstOrNull() }?.apply { getView().onBannerShown(this) }
                exception?.apply {
                    getView().onBannerShown(null)
                }
            }
        }
    }

    private fun loadHomeOneMinDialogShow() {
        RxUtils.scopeOf(view as BaseFragment).launch {
            with(CommonRepository.getInstance().getHomeBanners(22, 1)) {
                // This follows the same flow as the banner slot: the first banner on success, and
                // null when an exception is present.
                if (isSuccess) value?.let { it.data.banners.firstOrNull() }?.apply {
                    getView().showBannerDialog(this)
                }
                exception?.apply { getView().showBannerDialog(null) }
            }
        }
    }

    protected fun getSelectedId(): Int {
        return selectedId
    }

    protected fun getGrade(): Int {
        return grade
    }

    protected fun setCurrentItem(item: B) {
        currentItem = item
    }

    fun getView(): V {
        return view
    }
}
