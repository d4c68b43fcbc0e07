/*
 * Combines the scores of a sub-section's contents into one score, and maps scores or ratios onto
 * small tiers, working only from the arguments given.
 */
package com.belvatia.activity.data.source

import com.belvatia.activity.RxUtils
import com.belvatia.activity.data.model.course.SubSectionDetailBean2

/**
 * 多内容小节整体分数计算工具（纯本地）。
 *
 * 把多个 `SubSectionDetailBean2.Content` 的分数汇总成一个小节分数。
 */
object ScoreCalculator {
    /**
     * Returns -1 when RxUtils.isNullOrEmpty holds, or when any item scores -1, unless a type 7
     * item comes first; that item's score is returned as is. Types 8 and 18 drop out of the
     * divisor. A type 5 score in 70-79 gains 10, and one of 80 or more becomes 100. For example,
     * type 5 at 75, type 1 at 60 and a type 8 item give (85+60)/2 = 72.
     */
    fun calculateScore(list: List<SubSectionDetailBean2.Content>?): Int {
        if (RxUtils.isNullOrEmpty(list)) {
            return -1
        }
        var count = 0
        var clearCount = 0
        var scored = true
        if (list == null) throw NullPointerException()
        for (content in list) {
            if (content.type == 7) {
                return content.score
            } else if (content.score == -1) {
                scored = false
                continue
            } else if (content.type == 8 || content.type == 18) {
                clearCount++
            } else {
                count += when (content.type) {
                    5 -> {
                        if (content.score in 70..79) content.score + 10 else if (content.score >= 80) 100 else content.score
                    }
                    else -> {
                        content.score
                    }
                }
            }
        }
        val total = list.size - clearCount
        return if (scored) {
            // The divisor is zero only when every item is type 8 or 18, and that case returns 100.
            if (total == 0) 100 else count / total
        } else -1
    }

    /**
     * 比例换算为星级（0-3）。
     */
    fun starsFromRatio(ratio: Float): Int {
        if (ratio <= 0f) return 0
        if (ratio >= 1f) return 3
        // NaN fails every comparison above and ends in the else branch as 0.
        return when {
            ratio < 0.33333334f -> 0
            ratio < 0.6666667f -> 1
            ratio < 1f -> 2
            else -> 0
        }
    }

    /**
     * 分数档位映射（0-59→0，60-79→1，80-99→2，>=100→3，其他→-1）。
     */
    fun scoreLevel(score: Int): Int = when {
        // Negative scores give -1 here but 0 in scoreBand.
        score in 0..59 -> 0
        score in 60..79 -> 1
        score in 80..99 -> 2
        score >= 100 -> 3
        else -> -1
    }

    /**
     * 分数分档映射（<40→0，40-59→1，60-79→2，>=80→3）。
     */
    fun scoreBand(score: Int): Int = when {
        score in 0..39 -> 0
        score in 40..59 -> 1
        score in 60..79 -> 2
        score >= 80 -> 3
        else -> 0
    }
}
