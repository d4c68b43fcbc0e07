/*
 * Gson model of one section's character lists inside data: a title beside the write and read lists
 * of CharacterWord entities.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.entity.CharacterWord

/**
 * A section's characters: the "我会写" (write) and "我会认" (read) lists.
 */
class IndexCharacterWordsBean(val data: Data) : BaseBean() {

    data class Data(
        val title: String,
        val write: List<CharacterWord>,
        val read: List<CharacterWord>
    )
}
