/*
 * Robolectric tests of the course result screen against the test server. open launches the screen
 * as callers do: it calls CourseResultActivity.start from a host activity, builds the intent that
 * was started, and waits for the title to load. The lesson test covers the bottom alert, stars,
 * study time, content rows, paragraph audio, like and unlike, and the daily scholarship limit
 * across two reports. The exam test covers the score, right and wrong counts, the ranking line and
 * the per-question grid.
 */
package com.belvatia.activity

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.data.model.course.SubSectionDetailBean2.Content
import com.belvatia.activity.data.model.tools.SubjectExamResultBean.Record
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.result.course.CourseResultActivity
import com.belvatia.activity.ui.result.course.CourseResultDetailAdapter2ChineseText
import com.belvatia.activity.widget.dialog.ConfirmDialog
import com.belvatia.xxb.literacy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseResultActivityTest {

    private fun open(subsectionId: Int, contents: List<Content>, seconds: Int): CourseResultActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        CourseResultActivity.start(host, subsectionId, "mix-$subsectionId", contents, seconds)
        // The host's started intent is replayed into a real activity build, so the extras are
        // exactly what start put there.
        val activity = Robolectric.buildActivity(CourseResultActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Waits for the title loaded from the server, so each test starts with the report data in
        // place.
        TestApp.waitUntil { activity.findViewById<TextView>(R.id.study_report_home_title_tv).text.isNotEmpty() }
        return activity
    }

    private fun text(activity: CourseResultActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Advances the main looper's clock, running delayed posts up to that point.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun lessonReportShowsStarsTimeContentsAudioLikesAndTheScholarship() {
        TestApp.useServer()
        TestApp.signIn("13900000301")
        // Every media file reports a 1000 ms duration, so each clip ends after one simulated
        // second.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val logs = listOf(Content(3, 90, 3011), Content(4, 80, 3012), Content(8, 0, 3013))
        val report = open(301, logs, 125)
        // a second bottom alert while the first is up shows its own text
        report.showBottomAlert(null, "一")
        idleFor(10)
        report.showBottomAlert(null, "二")
        idleFor(10)
        // The popup is private, so it is read by reflection.
        val popup = CourseResultActivity::class.java.getDeclaredField("bottomAlertPopup").apply { isAccessible = true }.get(report) as PopupWindow
        assertTrue(popup.isShowing)
        // The showing popup holds the second text, so a repeated call does not leave the first
        // message on screen.
        assertEquals("二", popup.contentView.findViewById<TextView>(R.id.bottom_alert_csb).text.toString())
        assertEquals("学习报告", text(report, R.id.study_report_title_tv))
        assertEquals("识字1 天地人", text(report, R.id.study_report_home_title_tv))
        val stars = report.findViewById<android.view.ViewGroup>(R.id.study_report_anim_ll)
        assertEquals(listOf("star", "star", "star"), (0 until stars.childCount).map { stars.getChildAt(it).contentDescription }) // 85
        // 125 seconds shows as 3分钟, so the minutes are rounded up (2.08 becomes 3).
        assertEquals("3分钟", text(report, R.id.study_report_time_r))
        val rows = report.findViewById<RecyclerView>(R.id.resultRv)
        // One row per content record: three records in, three rows out.
        assertEquals(3, rows.adapter!!.itemCount)

        // a paragraph's trumpet plays its audio files in turn, then its flag clears
        val text = rows.getChildAt(0).findViewById<RecyclerView>(R.id.course_result_detail_rv)
        val paragraphs = (text.adapter as CourseResultDetailAdapter2ChineseText).data
        assertEquals(2, paragraphs.size)
        // Taps the audio button of the first paragraph in the first row.
        text.getChildAt(0).findViewById<ImageView>(R.id.course_result_detail_audio_iv).performClick()
        idleFor(10)
        assertTrue(paragraphs[0].isPlaying)
        assertTrue(RxExoAudio.instance.isPlaying())
        // After 1100 ms the first 1000 ms clip has ended and the next one has started.
        idleFor(1100)
        assertTrue(paragraphs[0].isPlaying) // the second file
        // Another 1100 ms ends the last clip, and the paragraph's flag clears.
        idleFor(1100)
        assertFalse(paragraphs[0].isPlaying)

        report.findViewById<View>(R.id.bottom_like_iv).performClick()
        // A like raises the count to 1; after unliking, a zero count shows as 赞.
        TestApp.waitUntil { text(report, R.id.bottom_like_tv) == "1" }
        report.findViewById<View>(R.id.bottom_unlike_ll).performClick()
        TestApp.waitUntil { text(report, R.id.bottom_like_tv) == "赞" }
        // The unlike icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_course_result_unliked,
            shadowOf(report.findViewById<ImageView>(R.id.bottom_unlike_iv).drawable).createdFromResId)

        // two reports offer the day's scholarship; the first takes it, the second hears the limit
        val second = open(301, logs, 60)
        assertEquals("领取奖学金", text(report, R.id.bottom_btn))
        report.findViewById<View>(R.id.bottom_btn).performClick()
        // A successful claim hides the button.
        TestApp.waitUntil { report.findViewById<View>(R.id.bottom_btn).visibility == View.GONE }
        assertEquals("奖学金领取成功", ShadowToast.getTextOfLatestToast())
        second.findViewById<View>(R.id.bottom_btn).performClick()
        // The server refuses the second claim, and a ConfirmDialog shows the daily-limit string.
        TestApp.waitUntil { ShadowDialog.getLatestDialog() is ConfirmDialog }
        assertEquals(second.getString(R.string.course_scholar_limit_today),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.confirm_content).text.toString())
    }

    @Test
    fun examReportShowsScoreGridCountsAndRank() {
        TestApp.useServer()
        TestApp.signIn("13900000302")
        // Five questions with the first two right give 2 right and 3 wrong.
        val first = open(302, listOf(Content(7, 40, 3021, examList = (1..5).map { Record(it, it <= 2) })), 300)
        assertEquals(View.GONE, first.findViewById<View>(R.id.study_report_great_tv).visibility) // no one else yet
        assertEquals("答对2道", text(first, R.id.exam_right_count_tv))
        assertEquals("答错3道", text(first, R.id.exam_error_count_tv))

        // A second user on the same subsection gives the ranking something to compare against.
        TestApp.signIn("13900000303")
        val report = open(302, listOf(Content(7, 80, 3021, examList = (1..5).map { Record(it, it != 3) })), 200)
        assertEquals("80分", ((report.findViewById<android.view.ViewGroup>(R.id.study_report_anim_ll)).getChildAt(0) as TextView).text)
        // Against the earlier 40, a score of 80 beats every other result, so 100% is shown.
        assertEquals("超过了100%的同学", text(report, R.id.study_report_great_tv))
        val grid = report.findViewById<RecyclerView>(R.id.examRv)
        assertEquals(5, grid.adapter!!.itemCount)
        // getChildAt(2) is the third question, which is the wrong one.
        grid.getChildAt(2).performClick()
        assertEquals("第3题答错了", ShadowToast.getTextOfLatestToast())
    }
}
