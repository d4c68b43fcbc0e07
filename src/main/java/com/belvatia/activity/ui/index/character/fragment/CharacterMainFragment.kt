/*
 * Hosts the character catalog screen. loadData creates a CharacterFragmentPresenter, and the
 * fragment supplies the cover binder, book info holder and adapter that the base catalog fragment
 * uses. Clicks pass through canOpenItem, so only section rows open SelectCharacterActivity with
 * that section's id. The switch button forwards fixed arguments to the presenter's openSwitchBook.
 * Each showItems call replaces the whole list.
 */
package com.belvatia.activity.ui.index.character.fragment

import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
import com.belvatia.activity.ui.index.base.BookCoverBinder
import com.belvatia.activity.ui.index.base.BookInfo
import com.belvatia.activity.ui.index.base.BookInfoBinder
import com.belvatia.activity.ui.index.base.BookInfoHolder
import com.belvatia.activity.ui.index.base.fragment.BaseCatalogFragment
import com.belvatia.activity.ui.index.character.CharacterPresenter
import com.belvatia.activity.ui.index.character.CharacterView
import com.belvatia.activity.ui.index.character.IndexCommonAdapter
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.utils.SyncTimeHelper
import com.chad.library.adapter.base.BaseViewHolder

class CharacterMainFragment : BaseCatalogFragment<IndexCommonUnitBean.Data, IndexCommonAdapter.IndexCommonSection, BaseViewHolder, IndexCommonAdapter, CharacterPresenter>(), CharacterView {

    override fun canOpenItem(item: IndexCommonAdapter.IndexCommonSection): Boolean {
        return isSectionItem(item)
    }

    override fun onItemClick(item: IndexCommonAdapter.IndexCommonSection, position: Int) {
        openCharacterSelect(item, position)
    }

    override fun onSwitchClick() {
        // The safe call skips the request while presenter is null.
        presenter?.openSwitchBook(1, 10)
    }

    override fun loadData() {
        // The SyncTimeHelper record starts before the presenter is assigned. Each call replaces
        // the presenter with a new instance.
        SyncTimeHelper.getInstance().startRecord(4)
        presenter = CharacterFragmentPresenter(context, this)
    }

    override fun createHelper(): BookInfoBinder {
        // Requires context to be non-null when the binder is created; context!! throws otherwise.
        return BookCoverBinder(context!!, headView)
    }

    override fun getBookInfo(): BookInfo {
        return BookInfoHolder(helper)
    }

    override fun createAdapter(): IndexCommonAdapter {
        // Starts empty; rows arrive through showItems.
        return IndexCommonAdapter(ArrayList())
    }

    /**
     * Reached only for section rows, because canOpenItem rejects headers, so item.t holds an
     * IndexSection here.
     */
    private fun openCharacterSelect(item: IndexCommonAdapter.IndexCommonSection, position: Int) {
        SelectCharacterActivity.start(context, item.t.id, -1)
    }

    private fun isSectionItem(item: IndexCommonAdapter.IndexCommonSection): Boolean {
        // Header rows return false, so canOpenItem blocks them and only section rows reach
        // onItemClick.
        return !item.isHeader
    }

    override fun showItems(sections: List<IndexCommonAdapter.IndexCommonSection>) {
        // Loading is hidden first. replaceData then swaps in the full list, so an empty list
        // clears the catalog, and refreshContent runs once the adapter holds the new rows.
        hideLoading()
        adapter?.replaceData(sections)
        refreshContent()
    }
}
