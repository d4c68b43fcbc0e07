/*
 * Runs the fragment-side presenter for the character catalog. Like CharacterPresenter2, it loads
 * grade-wide or per-book sections, persists the grade and book in the same AppPrefStore keys, and
 * builds header and section rows. Unlike it, the selection comes from getSelectedId() and
 * getGrade(), and the subtitle joins a grade name with a term suffix. Parsing also passes the
 * book's word count to the view as a tip. A SectionUpdatedEvent delivered on the main thread calls
 * retry().
 */
package com.belvatia.activity.ui.index.character.fragment

import android.content.Context

import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.eventbus.event.SectionUpdatedEvent
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.index.base.fragment.BaseCatalogFragmentPresenter
import com.belvatia.activity.ui.index.character.CharacterPresenter
import com.belvatia.activity.ui.index.character.CharacterView
import com.belvatia.activity.ui.index.character.IndexCommonAdapter
import com.belvatia.activity.utils.GradeHelper

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CharacterFragmentPresenter(context: Context?, view: CharacterView) :
    BaseCatalogFragmentPresenter<IndexCommonUnitBean.Data, IndexCommonAdapter.IndexCommonSection, IndexCommonAdapter, CharacterView>(context, view),
    CharacterPresenter {

    override fun observeSource(): Observable<IndexCommonUnitBean.Data> {
        // -1 from getSelectedId() means no book, so the grade query runs with getGrade(); any
        // other id loads that book's sections.
        return if (getSelectedId() == -1) {
            CharacterRepository.instance.getGradeSections(getGrade())
                .map(CharacterFragmentDataExtractor)
        } else {
            CharacterRepository.instance.getBookSections(getSelectedId())
                .map(CharacterFragmentPagedDataExtractor)
        }
    }

    override fun saveGrade(grade: Int) {
        AppPrefStore.setToolCharacterGrade(grade)
    }

    override fun getSavedBookId(): Int {
        return AppPrefStore.getToolCharacterBook()
    }

    override fun getSavedGrade(): Int {
        return AppPrefStore.getToolCharacterGrade()
    }

    override fun getCoverUrl(data: IndexCommonUnitBean.Data?): String {
        return data?.bookInfo?.cover ?: ""
    }

    /**
     * The item title carries the book title and the title carries the edition. Both use the same
     * fixed placeholder when data or bookInfo is null.
     */
    override fun getItemTitle(data: IndexCommonUnitBean.Data?): String {
        return data?.bookInfo?.title ?: "未知"
    }

    override fun getTitle(data: IndexCommonUnitBean.Data?): String {
        return data?.bookInfo?.edition ?: "未知"
    }

    /**
     * The grade part comes from getGrade(), not from the loaded book. The suffix is one fixed
     * character when term is 1 and the other for any other term or null data. So grade 3 with term
     * 2 yields GradeHelper's name for 3 followed by the non-term-1 suffix.
     */
    override fun getSubtitle(data: IndexCommonUnitBean.Data?): String {
        val term = if (data?.bookInfo?.term == 1) "上" else "下"
        return GradeHelper.getGradeName(getGrade()) + term
    }

    override fun saveBookId(bookId: Int) {
        AppPrefStore.setToolCharacterBook(bookId)
    }

    override fun openSwitchBook(subject: Int, type: Int) {
        super.openSwitchBook(subject, type)
    }

    /**
     * One header row per unit, then that unit's sections numbered from 1, with masterCount copied
     * from correctNum. Null data, units or sections add no rows.
     */
    override fun parseItems(data: IndexCommonUnitBean.Data?): List<IndexCommonAdapter.IndexCommonSection> {
        val sections = ArrayList<IndexCommonAdapter.IndexCommonSection>()
        data?.units?.forEach {
            sections.add(IndexCommonAdapter.IndexCommonSection(true, it.unit, null))
            it.sections?.forEachIndexed { index, section ->
                section.sectionIndex = index+1
                section.masterCount = section.correctNum.toLong()
                sections.add(IndexCommonAdapter.IndexCommonSection(false, null, section))
            }
        }
        // When bookInfo or wordsNum is null, showTip is not called, so this method leaves any
        // earlier tip as it is.
        data?.bookInfo?.wordsNum?.let {
            getView().showTip(it)
        }
        return sections
    }

    /**
     * Runs on the main thread only while this presenter is registered with EventBus. The event's
     * fields are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSectionUpdated(event: SectionUpdatedEvent) {
        retry()
    }

    override fun refresh() {
    }

    /**
     * Both extractors return the response's data field; as objects, one instance serves every
     * call.
     */
    private object CharacterFragmentDataExtractor: Function<IndexCommonUnitBean, IndexCommonUnitBean.Data> {
        override fun apply(t: IndexCommonUnitBean): IndexCommonUnitBean.Data {
            return t.data
        }
    }

    private object CharacterFragmentPagedDataExtractor: Function<IndexCommonUnitBean, IndexCommonUnitBean.Data> {
        override fun apply(t: IndexCommonUnitBean): IndexCommonUnitBean.Data {
            return t.data
        }

    }

}
