/*
 * Pins ScoreCalculator's rules with fixed inputs and outputs. They cover the section score over a
 * list of Content(type, score) items, with its -1 result for no score, and the star count from a
 * ratio. They also cover the level and band limits for a score. The calls do not depend on each
 * other and need no Android runtime.
 */
package com.belvatia.activity

import com.belvatia.activity.data.model.course.SubSectionDetailBean2.Content
import com.belvatia.activity.data.source.ScoreCalculator
import org.junit.Assert.assertEquals
import org.junit.Test

class ScoreCalculatorTest {

    @Test
    fun sectionScore() {
        assertEquals(-1, ScoreCalculator.calculateScore(null))
        assertEquals(-1, ScoreCalculator.calculateScore(emptyList()))
        // a type 5 at 75 counts 85; type 8 leaves the divisor
        assertEquals(72, ScoreCalculator.calculateScore(listOf(Content(5, 75), Content(1, 60), Content(8, 0))))
        // The result is 100 only if both contents count 100, so a type 5 at 80 must count 100.
        assertEquals(100, ScoreCalculator.calculateScore(listOf(Content(5, 80), Content(1, 100))))
        // When every content is left out of the divisor, the score is 100, not -1.
        assertEquals(100, ScoreCalculator.calculateScore(listOf(Content(8, 0), Content(18, 0))))
        // a type 7 decides alone, before an unscored content
        assertEquals(40, ScoreCalculator.calculateScore(listOf(Content(1, 90), Content(7, 40), Content(1, -1))))
        // A type 8 content with a score of -1 makes the whole result -1, even though a scored
        // content comes before it.
        assertEquals(-1, ScoreCalculator.calculateScore(listOf(Content(1, 90), Content(8, -1))))
    }

    @Test
    fun starsFromRatio() {
        assertEquals(0, ScoreCalculator.starsFromRatio(0f))
        // NaN falls below every limit and gives no stars.
        assertEquals(0, ScoreCalculator.starsFromRatio(Float.NaN))
        assertEquals(0, ScoreCalculator.starsFromRatio(0.33f))
        // The limits are at 1/3 and 2/3 exactly. 0.33 and 0.66 sit just under them, and any ratio
        // of 1 or more gives 3.
        assertEquals(1, ScoreCalculator.starsFromRatio(1f / 3))
        assertEquals(1, ScoreCalculator.starsFromRatio(0.66f))
        assertEquals(2, ScoreCalculator.starsFromRatio(2f / 3))
        assertEquals(3, ScoreCalculator.starsFromRatio(1f))
        assertEquals(3, ScoreCalculator.starsFromRatio(1.5f))
    }

    @Test
    fun levelsAndBands() {
        // scoreLevel gives -1 below 0 and changes at 60 and 100. scoreBand gives 0 below 40,
        // including negative scores, and changes at 40 and 80.
        assertEquals(listOf(-1, 0, 1, 2, 3), listOf(-5, 59, 60, 99, 100).map { ScoreCalculator.scoreLevel(it) })
        assertEquals(listOf(0, 0, 1, 2, 3), listOf(-5, 39, 40, 79, 80).map { ScoreCalculator.scoreBand(it) })
    }
}
