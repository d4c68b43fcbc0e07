/*
 * Builds the A to Z pinyin directory screen: a six-column grid of initial letters sits above a
 * vertical list of letter groups, each holding its syllables. loadIndex fills headItems and the
 * group list in step, with one entry per letter, and then drops the letters that have no
 * syllables. The two lists therefore stay aligned by position. A letter tap selects it in the grid
 * and scrolls the lower list to the same position. A syllable tap opens
 * DictionaryPinyinIndexActivity.
 */
package com.belvatia.activity.ui.dictionary.index

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvatia.activity.RxUtils
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.entity.DictionaryIndex
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.literacy.R
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_dictionary_index.*

/**
 * 字典按拼音查询目录页
 */
class DictionaryIndexActivity : BaseActivity() {

    // Letter cells for the grid; loadIndex clears and refills this list on every load, including a
    // retry.
    private val headItems = arrayListOf<DictionaryIndexHeadAdapter.Item>()
    private val headAdapter = DictionaryIndexHeadAdapter(arrayListOf())
    // Syllable taps from any letter group's nested grid arrive here and open the list page for
    // that syllable.
    private val indexAdapter = DictionaryIndexAdapter(arrayListOf(), object : DictionaryIndexAdapter.YinjieClickListener {
        override fun onYinjieClick(yinjie: DictionaryIndex) {
            DictionaryPinyinIndexActivity.start(this@DictionaryIndexActivity, yinjie)
        }
    })

    override fun provideLayout(): Int = R.layout.activity_dictionary_index

    override fun enableShadow(): Boolean = false

    override fun enableMultiStatus(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "字典按拼音查询目录页"
        setToolbarTitle("按拼音查")
        headRv.layoutManager = GridLayoutManager(this, 6)
        headRv.adapter = headAdapter
        // Tapping letter position p scrolls the group list to p, which is correct only because
        // empty letters were removed from both lists together.
        headAdapter.setOnItemClickListener { _, _, position ->
            headAdapter.getItem(position)?.let {
                // Clears the previous highlight first, so at most one letter is marked selected.
                if (selectedIndex != -1) {
                    headAdapter.getItem(selectedIndex)?.selected = false
                }
                it.selected = true
                selectedIndex = position
                headAdapter.notifyDataSetChanged()
                (indexRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        indexRv.layoutManager = LinearLayoutManager(this)
        indexRv.adapter = indexAdapter
        // On error, retrying reruns the whole load from an empty state.
        setRetryClickListener {
            loadIndex()
        }
        loadIndex()
    }

    // A value of -1 means no letter has been tapped yet.
    private var selectedIndex = -1

    private fun loadIndex() {
        Observable.create<List<DictionaryIndexAdapter.Item>> {
            val result = arrayListOf<DictionaryIndexAdapter.Item>()
            headItems.clear()
            // Creates one group per letter in the same order as the grid cell. The offset is 0 to
            // 25, so the -1 test never drops a letter.
            for (ch in 'a'..'z') {
                ch.toInt().minus('a'.toInt()).takeIf { offset -> offset != -1 }?.let { i -> headItems.add(DictionaryIndexHeadAdapter.Item(ch.toString(), i, false)) }?.run {
                    result.add(DictionaryIndexAdapter.Item(ch.toString(), arrayListOf()))
                }
            }
            // A record goes into the group whose offset is its biaoti's first character minus 'a',
            // so biaoti must begin with a lowercase a to z; any other first character throws
            // inside create and ends in showError.
            DictionaryWordDbUtils.instance.loadAllIndexes()?.forEach { index ->
                result[index.biaoti[0].toInt().minus('a'.toInt())].yinjies.add(index)
            }
            val emptyItemIndexes = arrayListOf<Int>()
            result.forEachIndexed { index, item ->
                if (RxUtils.isNullOrEmpty(item.yinjies)) {
                    emptyItemIndexes.add(index)
                }
            }
            // Indexes are ascending and each removal shifts later items left by one, so i is
            // subtracted; empties at 2 and 5 remove index 2, then index 4.
            for (i in emptyItemIndexes.indices) {
                headItems.removeAt(emptyItemIndexes[i] - i)
                result.removeAt(emptyItemIndexes[i] - i)
            }
            it.onNext(result)
            it.onComplete()
        }.applySchedulers().subscribe({
            headAdapter.replaceData(headItems)
            indexAdapter.replaceData(it)
            showContent()
        }, {
            it.printStackTrace()
            showError()
        })
        showContentLoading()
    }
}
