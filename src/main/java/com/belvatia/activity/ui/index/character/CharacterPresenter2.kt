/*
 * Provides the book-list presenter for the character tool. observeSource picks a grade-wide or
 * per-book source and unwraps each response to its data field. That Data then feeds the cover and
 * title getters and parseItems, which turns units into header and section rows. The book and grade
 * choices are persisted in the same AppPrefStore keys that CharacterFragmentPresenter uses. A
 * SectionUpdatedEvent makes it call the base retry().
 */
package com.belvatia.activity.ui.index.character

import android.content.Context

import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.eventbus.event.SectionUpdatedEvent
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.index.base.BookListPresenter

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CharacterPresenter2(
    context: Context?,
    view: CharacterView
) : BookListPresenter<IndexCommonUnitBean.Data, IndexCommonAdapter.IndexCommonSection, IndexCommonAdapter, CharacterView>(context, view), CharacterPresenter {

    override fun observeSource(): Observable<IndexCommonUnitBean.Data> {
        // A bookId of -1 means no book is chosen, so sections are fetched for the current grade;
        // any other value loads that book's sections.
        return if (bookId == -1) {
            CharacterRepository.instance.getGradeSections(grade)
                .map(CharacterDataExtractor)
        } else {
            CharacterRepository.instance.getBookSections(bookId)
                .map(CharacterPagedDataExtractor)
        }
    }

    /**
     * These keys are shared with CharacterFragmentPresenter, so a choice saved here is what that
     * presenter reads back, and the reverse.
     */
    override fun saveBookId(bookId: Int) {
        AppPrefStore.setToolCharacterBook(bookId)
    }

    override fun getSavedBookId(): Int {
        return AppPrefStore.getToolCharacterBook()
    }

    override fun saveGrade(grade: Int) {
        AppPrefStore.setToolCharacterGrade(grade)
    }

    override fun getSavedGrade(): Int {
        return AppPrefStore.getToolCharacterGrade()
    }

    /**
     * When data or bookInfo is null, the cover URL is empty, and the title and subtitle fall back
     * to one fixed placeholder text.
     */
    override fun getCoverUrl(data: IndexCommonUnitBean.Data?): String {
        return data?.bookInfo?.cover ?: ""
    }

    override fun getSubtitle(data: IndexCommonUnitBean.Data?): String {
        return data?.bookInfo?.title ?: "未知"
    }

    /**
     * The title shows the edition while the subtitle shows the book title.
     */
    override fun getTitle(data: IndexCommonUnitBean.Data?): String {
        return data?.bookInfo?.edition ?: "未知"
    }

    /**
     * Each unit adds one header row, then one row per section, numbered from 1 within its unit:
     * units with 2 and 3 sections give header, 1, 2, header, 1, 2, 3. Null data, units or sections
     * add no rows, so the result can be empty.
     */
    override fun parseItems(data: IndexCommonUnitBean.Data?): List<IndexCommonAdapter.IndexCommonSection> {
        val sections = ArrayList<IndexCommonAdapter.IndexCommonSection>()
        data?.units?.forEach {
            sections.add(IndexCommonAdapter.IndexCommonSection(true, it.unit, null))
            it.sections?.forEachIndexed { index, section ->
                section.sectionIndex = index+1
                // Sections are changed in place: masterCount copies correctNum, widened to Long.
                section.masterCount = section.correctNum.toLong()
                sections.add(IndexCommonAdapter.IndexCommonSection(false, null, section))
            }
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
    private object CharacterDataExtractor: Function<IndexCommonUnitBean, IndexCommonUnitBean.Data> {
        override fun apply(t: IndexCommonUnitBean): IndexCommonUnitBean.Data {
            return t.data
        }

    }

    private object CharacterPagedDataExtractor: Function<IndexCommonUnitBean, IndexCommonUnitBean.Data> {
        override fun apply(t: IndexCommonUnitBean): IndexCommonUnitBean.Data {
            return t.data
        }

    }

}
