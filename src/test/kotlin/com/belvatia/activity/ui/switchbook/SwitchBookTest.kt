package com.belvatia.activity.ui.switchbook

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.TestApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SwitchBookTest {

    @Test
    fun switchListsTheBooksOfAGradeAndTermAndReturnsTheChosenOne() {
        TestApp.useServer()
        val intent = Intent(RuntimeEnvironment.getApplication(), SwitchBookActivity::class.java)
            .putExtra("subject", 1).putExtra("grade", 1).putExtra("volume", 1).putExtra("type", 10)
        val screen = Robolectric.buildActivity(SwitchBookActivity::class.java, intent).setup().get()
        val books = screen.findViewById<RecyclerView>(R.id.bookRv)
        fun titles() = (0 until books.adapter!!.itemCount).map {
            books.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.book_edition_tv)?.text.toString() +
                books.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.book_title_tv)?.text.toString()
        }
        TestApp.waitUntil { titles() == listOf("人教版语文一年级上册", "北师大版语文一年级上册") }

        screen.findViewById<ViewGroup>(R.id.termLl).getChildAt(1).performClick() // 下册
        TestApp.waitUntil { titles() == listOf("人教版语文一年级下册") }
        books.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(1, shadowOf(screen).resultIntent.getIntExtra("grade", -1))
        assertEquals(102, shadowOf(screen).resultIntent.getIntExtra("id", -1))
    }
}
