/*
 * Gives thin access to the CHARACTER_WORD table through the DaoSession that DaoManager shares.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.data.model.entity.CharacterWord

/**
 * The words of the sections a user opened, with their mastered state (table CHARACTER_WORD).
 */
class CharacterWordDbUtils private constructor() {

    /**
     * A getter, so each access goes through ensureDb and opens the database on first use.
     */
    private val dao get() = DaoManager.ensureDb().daoSession!!.characterWordDao

    fun find(id: Long): CharacterWord? = dao.load(id)

    fun save(word: CharacterWord) {
        // A row with the same key is replaced rather than duplicated.
        dao.insertOrReplace(word)
    }

    fun update(word: CharacterWord?) {
        // A null word is ignored.
        word?.let { dao.update(it) }
    }

    companion object {
        private val instance = CharacterWordDbUtils()

        @JvmStatic
        fun instance() = instance
    }
}
