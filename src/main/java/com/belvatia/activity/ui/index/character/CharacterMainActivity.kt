/*
 * Activity that lists character-learning units as headed sections under a book cover header. The
 * sections are filled by a CharacterPresenter2 that is created in loadData(). Clicking a
 * non-header row opens the selection screen for that unit, and the switch button asks the
 * presenter to open book switching.
 */
package com.belvatia.activity.ui.index.character

import android.os.Bundle
import com.chad.library.adapter.base.BaseViewHolder

import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
import com.belvatia.activity.ui.index.base.BaseCatalogActivity
import com.belvatia.activity.ui.index.base.BookCoverBinder
import com.belvatia.activity.ui.index.base.BookInfo
import com.belvatia.activity.ui.index.base.BookInfoBinder
import com.belvatia.activity.ui.index.base.BookInfoHolder
import com.belvatia.activity.ui.index.character.select.SelectCharacterActivity
import com.belvatia.activity.utils.SyncTimeHelper

class CharacterMainActivity : BaseCatalogActivity<IndexCommonUnitBean.Data, IndexCommonAdapter.IndexCommonSection, BaseViewHolder, IndexCommonAdapter, CharacterPresenter>(), CharacterView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "识字目录页"
    }

    override fun createHelper(): BookInfoBinder {
        return BookCoverBinder(this, headView)
    }

    override fun getBookInfo(): BookInfo {
        return BookInfoHolder(helper)
    }

    override fun createAdapter(): IndexCommonAdapter {
        val dataList = mutableListOf<IndexCommonAdapter.IndexCommonSection>()
        return IndexCommonAdapter(dataList)
    }

    override fun onItemClick(item: IndexCommonAdapter.IndexCommonSection, position: Int) {
        SelectCharacterActivity.start(this, item.t.id, -1)
    }

    override fun loadData() {
        SyncTimeHelper.getInstance().startRecord(4)
        presenter = CharacterPresenter2(this, this)
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun showItems(list: List<IndexCommonAdapter.IndexCommonSection>) {
        // Loading is hidden before the data swap, and the content state is reset only after the
        // adapter holds the new list.
        hideLoading()
        adapter?.replaceData(list)
        resetAndShowContent()
    }

    override fun canOpenItem(item: IndexCommonAdapter.IndexCommonSection): Boolean {
        // Header rows return false, so only unit rows can be opened.
        return !item.isHeader
    }

    override fun onSwitchClick() {
        presenter?.openSwitchBook(1, 10)
    }
}
