/*
 * Checks three word-study widgets: the spelling view PasswordView, the choice card
 * WordChoiceQuestion, and the meaning and example rows. Each test builds a view on the application
 * context and drives it through its public calls or a click on a child found by id. It then reads
 * back child text, colours, visibility and enabled state. Spelling results arrive through
 * PasswordListener callbacks, which Recorder keeps in call order, so a test can assert exactly how
 * many results fired.
 */
package com.belvatia.activity

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.word.view.PasswordView
import com.belvatia.activity.ui.word.view.WordChoiceQuestion
import com.belvatia.activity.ui.word.view.WordExampleItemView
import com.belvatia.activity.ui.word.view.WordMeaningItemView
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WordViewsTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Keeps every callback in arrival order, so a second onResult would show up as a second list
     * entry; that is how the tests prove a word is judged only once.
     */
    private class Recorder : PasswordView.PasswordListener {
        val results = mutableListOf<Boolean>()
        val inputs = mutableListOf<String>()
        override fun onResult(result: Boolean) { results += result }
        override fun onCharInput(input: String) { inputs += input }
    }

    /**
     * Sets the target word before the listener; the slot row is sized from that word, and the test
     * expects three slots for "cat".
     */
    private fun spell(word: String, recorder: Recorder) = PasswordView(context).apply {
        setOriginalWord(word)
        setPasswordListener(recorder)
    }

    @Test
    fun spellingCompletesWithTheRightWordAndDeleteGivesBackASlot() {
        val recorder = Recorder()
        val view = spell("cat", recorder)
        val slots = view.findViewById<LinearLayout>(R.id.ll_underline)
        assertEquals(3, slots.childCount)
        // One right letter and one wrong one, then delete: afterwards the only recorded input is
        // "x" and the slot row holds two children.
        view.appendInput("c")
        view.appendInput("x")
        view.findViewById<ImageView>(R.id.iv_delete).performClick()
        assertEquals(listOf("x"), recorder.inputs)
        assertEquals(2, slots.childCount)
        "at".forEach { view.appendInput(it.toString()) }
        assertEquals(listOf(true), recorder.results)
        val word = view.findViewById<TextView>(R.id.tv_word)
        assertEquals("cat", word.text.toString())
        // Compares against the resolved colour resource, because currentTextColor is a resolved
        // colour int and not a resource id.
        assertEquals(ContextCompat.getColor(context, R.color.answer_right), word.currentTextColor)
        // Once the word is complete, the delete button is disabled, so no letter can be taken
        // back.
        assertFalse(view.findViewById<ImageView>(R.id.iv_delete).isEnabled)
        view.appendInput("s") // full: ignored
        // The list still has one entry, so the extra letter fired no second onResult.
        assertEquals(listOf(true), recorder.results)
    }

    @Test
    fun aWrongLetterGivesAWrongResult() {
        val recorder = Recorder()
        val view = spell("dog", recorder)
        "dig".forEach { view.appendInput(it.toString()) }
        assertEquals(listOf(false), recorder.results)
        assertEquals(ContextCompat.getColor(context, R.color.answer_wrong),
            view.findViewById<TextView>(R.id.tv_word).currentTextColor)
    }

    @Test
    fun choiceCardShowsPictureOrTextAndPlaysTheTrumpet() {
        // Type 1 puts the meaning into tv_word; type 2, set later on the same card, puts the
        // spelling there and leaves iv_pic gone.
        val card = WordChoiceQuestion(context).setType(1).bindWord(CourseWordBean.Word("apple", "苹果", ""))
        assertEquals("苹果", card.findViewById<TextView>(R.id.tv_word).text.toString())
        card.setType(2).bindWord(CourseWordBean.Word("apple", "苹果", "http://127.0.0.1:1/apple.png"))
        assertEquals("apple", card.findViewById<TextView>(R.id.tv_word).text.toString())
        assertEquals(View.GONE, card.findViewById<View>(R.id.iv_pic).visibility)
        // startAnimation swaps the button image for a running AnimationDrawable, and
        // showStaticIcon replaces it with a drawable that is not animated.
        card.startAnimation()
        assertTrue((card.button.drawable as AnimationDrawable).isRunning)
        card.showStaticIcon()
        assertFalse(card.button.drawable is AnimationDrawable)

        // The row views fill their TextViews directly from the setter arguments.
        val meaning = WordMeaningItemView(context).apply { setMeaning("n.", "苹果") }
        assertEquals("n.", meaning.findViewById<TextView>(R.id.tv_back_word_study_meaning_pos).text.toString())
        val example = WordExampleItemView(context).apply { setExample("1.", "I like apples.", "我喜欢苹果。") }
        assertEquals("我喜欢苹果。", example.findViewById<TextView>(R.id.tv_back_word_study_item_chinese).text.toString())
    }
}
