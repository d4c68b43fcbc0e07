/*
 * Keeps one lazily created helper that reads and rewrites the dictionary index and dictionary word
 * tables through the database's DAO session. Each call fetches the session afresh from
 * DaoManager.ensureDb(), so if the session is null, writes do nothing and reads return null or an
 * empty list. The replace methods clear a whole table before inserting, so callers must pass the
 * complete set of rows each time.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.data.model.entity.DaoSession
import com.belvatia.activity.data.model.entity.DictionaryIndex
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.data.model.entity.DictionaryWordDao

class DictionaryWordDbUtils private constructor() {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first accesses still create only
         * one instance.
         */
        val instance by lazy {
            DictionaryWordDbUtils()
        }
    }

    /**
     * The open database's session; if it is null, every method here does nothing or returns null
     * or an empty list.
     */
    private val daoSession: DaoSession? get() = DaoManager.ensureDb().daoSession

    // True unless the index table or the word table is known to be empty.
    fun hasData() = !(daoSession?.dictionaryIndexDao?.count() == 0L || daoSession?.dictionaryWordDao?.count() == 0L)

    fun loadAllIndexes() = daoSession?.dictionaryIndexDao?.loadAll()

    fun clearAll() {
        daoSession?.dictionaryIndexDao?.deleteAll()
        daoSession?.dictionaryWordDao?.deleteAll()
    }

    fun replaceIndexes(indexList: List<DictionaryIndex>) {
        // Because the table is cleared first, rows absent from indexList are dropped; an empty
        // list leaves the table empty.
        daoSession?.dictionaryIndexDao?.deleteAll()
        daoSession?.dictionaryIndexDao?.insertOrReplaceInTx(indexList)
    }

    fun replaceWords(words: List<DictionaryWord>) {
        daoSession?.dictionaryWordDao?.deleteAll()
        daoSession?.dictionaryWordDao?.insertOrReplaceInTx(words)
    }

    fun loadWord(id: Long): DictionaryWord? {
        return daoSession?.dictionaryWordDao?.load(id)
    }

    /**
     * Matches the Word column exactly and returns every row with that word, which may be an empty
     * list.
     */
    fun findWords(word: String): MutableList<DictionaryWord>? {
        return daoSession?.dictionaryWordDao?.queryBuilder()
                ?.where(DictionaryWordDao.Properties.Word.eq(word))
                ?.build()?.list()
    }

    fun loadWordsByIds(ids: List<Long>): ArrayList<DictionaryWord> {
        val result = ArrayList<DictionaryWord>()
        // All loads share one transaction; ids with no row are skipped, so the result can be
        // shorter than ids but keeps their order.
        daoSession?.runInTx {
            ids.forEach {
                daoSession?.dictionaryWordDao?.load(it)?.let {
                    result.add(it)
                }
            }
        }
        return result
    }
}
