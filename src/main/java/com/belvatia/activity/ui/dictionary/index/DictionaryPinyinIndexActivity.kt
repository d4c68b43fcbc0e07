/*
 * Lists the characters for one pinyin syllable, which arrives as a DictionaryIndex under the
 * "item" extra. start writes that extra and onCreate reads it. When the extra is absent, the
 * toolbar keeps the plain title and the list gets no adapter. Tapping a character loads its word
 * by id and opens the detail page only when the search quota check passes.
 */
package com.belvatia.activity.ui.dictionary.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.entity.DictionaryIndex
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.dictionary.DictionarySearchHelper
import com.belvatia.activity.ui.dictionary.detail.NewDictionaryDetailActivity
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_dictionary_pinyin_index.*

/**
 * 字典按拼音查询列表页
 */
class DictionaryPinyinIndexActivity : BaseActivity() {

    override fun provideLayout(): Int = R.layout.activity_dictionary_pinyin_index

    private var indexItem: DictionaryIndex? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "字典按拼音查询列表页"
        setToolbarTitle("按拼音查")
        // The key must match the one written in start.
        indexItem = intent.getParcelableExtra("item")
        indexItem?.let { item ->
            setToolbarTitle("按拼音查 ${item.yinjie}")
            indexRv.layoutManager = LinearLayoutManager(this)
            indexRv.adapter = DictionaryPinyinIndexAdapter(item.pinyin, object : DictionaryPinyinIndexAdapter.ZiSelectListener {
                override fun onZiClick(ziId: Long) {
                    // If no word exists for the id, the tap does nothing; the quota is checked
                    // only for a word that was found.
                    DictionaryWordDbUtils.instance.loadWord(ziId)?.let {
                        if (DictionarySearchHelper.instance.checkSearchQuota(this@DictionaryPinyinIndexActivity)) {
                            NewDictionaryDetailActivity.launch(this@DictionaryPinyinIndexActivity, it)
                        }
                    }
                }
            })
        }
    }

    companion object {

        /**
         * With a null context no screen is started.
         */
        fun start(context: Context?, item: DictionaryIndex) {
            context?.startActivity(Intent(context, DictionaryPinyinIndexActivity::class.java).apply {
                putExtra("item", item)
            })
        }

    }

}
