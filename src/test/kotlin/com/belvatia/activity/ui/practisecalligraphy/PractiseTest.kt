/*
 * Robolectric tests of the calligraphy practice flow, run against the test server. They cover the
 * home tab, the edition picker, the textbook, the range, search, the detail page with its camera
 * capture and upload, the result screen, productions and the rank list. The helpers find views by
 * the text they show, tap them after a pause, and move the main looper's clock forward. The tests
 * consume each started intent in turn to check where the app goes next. Most tests sign in first,
 * and `upload` creates server-side practice records before the screens load them. `setUp` prepares
 * the server, the FileProvider cache and the permissions, and `tearDown` closes the screens each
 * test opened.
 */
package com.belvatia.activity.ui.practisecalligraphy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.belvatia.activity.AppLike
import com.belvatia.activity.TestApp
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.PractiseResultBean
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.dictionary.DictionaryMainActivity
import com.belvatia.activity.ui.dictionary.detail.NewDictionaryDetailActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.practisecalligraphy.books.PractiseWordFromBookActivity
import com.belvatia.activity.ui.practisecalligraphy.detail.PractiseDetailActivity
import com.belvatia.activity.ui.practisecalligraphy.production.MyProductionActivity
import com.belvatia.activity.ui.practisecalligraphy.range.PractiseRangeActivity
import com.belvatia.activity.ui.practisecalligraphy.rank.PractiseCalligraphyRankListActivity
import com.belvatia.activity.ui.practisecalligraphy.result.PractiseResultActivity
import com.belvatia.activity.ui.practisecalligraphy.search.PractiseSearchActivity
import com.belvatia.activity.utils.AppStorage
import com.belvatia.activity.widget.FullScreenShareLayout
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.activity.widget.dialog.PractiseEditionPop
import com.belvatia.exomedia.ui.widget.VideoView
import com.belvatia.xxb.literacy.R
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PractiseTest {

    /**
     * Read on each access, so it always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        TestApp.closeScreens()
    }

    @Before
    fun setUp() {
        TestApp.useServer()
        // Each test has its own files folders, which FileProvider would otherwise take from the first test.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // `takePhoto` needs these permissions already granted when the detail screen starts the
        // capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Walks the tree depth-first in child order, so the order of the list follows the layout. A
     * hidden view adds nothing, and neither do its children, which is why `take(15)` checks only
     * what the user sees, in order.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first shown `TextView`, depth-first, whose whole text equals `text`. A partial
     * match does not count. Hidden subtrees are skipped.
     */
    private fun find(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the view showing the text, or the nearest clickable view holding it. */
    private fun tap(root: View, text: String) {
        // The error lists every visible text, so a failed lookup shows what was on screen instead.
        var v: View = find(root, text) ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        // Climbs the parents to the first clickable one. The loop stops at the root, whose parent
        // is not a `View`, and clicks that if nothing above was clickable.
        while (!v.isClickable && v.parent is View) v = v.parent as View
        later(600) // a user's pause: taps closer than 500 ms are taken as one
        v.performClick()
        TestApp.waitUntil { true }
    }

    /**
     * Same 600 ms pause as `tap`, but finds the view by id within the receiver's subtree.
     */
    private fun View.tapId(id: Int) {
        later(600)
        findViewById<View>(id).performClick()
        TestApp.waitUntil { true }
    }

    /** Lets the main thread's clock run on, for delayed work. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Fails with a null error if no dialog has a window yet.
     */
    private fun dialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    /**
     * Consumes the started intent, so each call returns the next one, or null when no activity was
     * started.
     */
    private fun started(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    /**
     * The pinyin is "py" followed by the id. The last text, "写端正", is what the detail page shows
     * under the word.
     */
    private fun word(ch: String, id: Int) = UserPractiseInfoBean.Word("py$id", "", ch, id, "", "", "写端正")

    /**
     * Writes a real 40x30 JPEG into `filesDir`, replacing any file of the same name, so the
     * uploads and the fake camera have bytes to send.
     */
    private fun photo(name: String) = File(app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    /**
     * Blocks until the repository call returns. `!!` fails the test if the result has no value.
     */
    private fun upload(words: String) = runBlocking {
        CharacterRepository.instance.uploadUserPractisePhoto2(1, null, null, words, photo("p.jpg").path).value!!.data
    }

    /**
     * Hosts the fragment in a bare `FragmentActivity`. `commitNow` makes its view exist before
     * `requireView` is called.
     */
    private fun homeTab(): View {
        val fragment = PractiseCalligraphyMainFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView()
    }

    /**
     * The section id is 10111 and it holds three words. Only the `vip` flag differs between tests.
     */
    private fun section(vip: Boolean) = PractiseFromBookBean.SectionInfo("天地人", false, 10111, 10111, true, vip, 1,
        mutableListOf(word("天", 1), word("人", 2), word("大", 3)))

    @Test
    fun homeShowsTodaysPractiseAndItsDoneState() {
        TestApp.signIn("13800000031", "小华")
        upload("""["天","人","大","木"]""")
        val home = homeTab()
        // Four words were uploaded today, so progress reads "4/4" once the page data arrives.
        TestApp.waitUntil { home.findViewById<TextView>(R.id.practise_progress_tv).text == "4/4" }
        assertEquals(listOf("练字", "一年级上", "今日练字", "4/4", "tiān", "天", "rén", "人", "dà", "大", "明日继续", "4 个", "已练字数",
            "1 个", "我的作品"), texts(home).take(15))
        // When today's practice is done, start only shows a toast.
        home.tapId(R.id.practise_to_start_tv)
        assertEquals("今天的练字已经完成了，请明天再来吧～", ShadowToast.getTextOfLatestToast())
        home.tapId(R.id.range_ll)
        // The fragment's context is the host activity, whose started intents are checked.
        assertEquals(PractiseCalligraphyRankListActivity::class.java.name, started(home.context as Activity)!!.component!!.className)
        home.tapId(R.id.practise_dic_iv)
        assertEquals(DictionaryMainActivity::class.java.name, started(home.context as Activity)!!.component!!.className)
    }

    @Test
    fun homeForAGuestShowsDashesAndEveryEntryLeadsToLogin() {
        val home = homeTab()
        // A guest sees "0/4" and dashes in place of counts.
        TestApp.waitUntil { home.findViewById<TextView>(R.id.practise_progress_tv).text == "0/4" }
        assertEquals(listOf("- 个", "- 个", "- 名"), listOf(R.id.total_tv, R.id.production_tv, R.id.range_tv).map {
            home.findViewById<TextView>(it).text.toString() })
        listOf(R.id.range_ll, R.id.production_ll, R.id.practise_book_iv, R.id.practise_search_iv, R.id.practise_dic_iv,
            R.id.version_info_tv, R.id.practise_to_start_tv).forEach {
            // Each entry starts the login screen. `started` consumes the intent, so every loop
            // step checks only its own tap.
            home.tapId(it)
            assertEquals("com.belvatia.activity.ui.login.LoginActivity", started(home.context as Activity)!!.component!!.className)
        }
    }

    @Test
    fun editionPickerSavesTheChoiceAndTheHomeReloads() {
        TestApp.signIn("13800000033", "小林")
        val home = homeTab()
        TestApp.waitUntil { home.findViewById<TextView>(R.id.word_01).text == "天" }
        home.tapId(R.id.version_info_tv)
        // Gives the dialog fragment time to show before it is looked up.
        later(300)
        // The picker is a child fragment of the practice fragment, not of the activity.
        val pop = (home.context as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<PractiseCalligraphyMainFragment>()[0]
            .childFragmentManager.fragments.filterIsInstance<DialogFragment>()[0]
        TestApp.waitUntil { find(pop.requireView(), "二年级上") != null }
        assertTrue(texts(pop.requireView()).containsAll(listOf("人教版", "北师大版", "一年级上", "一年级下", "二年级下")))
        tap(pop.requireView(), "二年级上")
        // The home title follows the saved grade, and the first word reloads with it.
        TestApp.waitUntil { home.findViewById<TextView>(R.id.version_info_tv).text == "二年级上" }
        assertEquals("石", home.findViewById<TextView>(R.id.word_01).text)
    }

    @Test
    fun editionPickerShowsTheAskedEditionsOwnGrades() {
        TestApp.signIn("13800000041", "小亮")
        runBlocking { CharacterRepository.instance.uploadUserEdition(2, 1, 2, 1) } // textbook: 北师大版 一年级上
        val activity = start<FragmentActivity>()
        var picked: Pair<Int?, Int>? = null
        // The callback records the picked edition code and grade code so the test can compare them
        // with `2 to 1`.
        PractiseEditionPop.newInstance(true, 2, 2, 1, object : PractiseEditionPop.OnBookSelected() {
            override fun onBookSelected(editionInfo: EditionInfo.Edition?, gradeInfo: EditionInfo.Grade) {
                picked = editionInfo?.editionCode to gradeInfo.gradeCode
            }
        }).show(activity)
        later(300)
        // Shown directly on the activity, so the picker is found in the activity's own fragment
        // manager.
        val pop = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        TestApp.waitUntil { find(pop.requireView(), "一年级上") != null }
        assertNull(find(pop.requireView(), "二年级下")) // 北师大版 has no 二年级
        tap(pop.requireView(), "一年级上")
        assertEquals(2 to 1, picked)
    }

    @Test
    fun textbookOpensOneSectionAtATimeAndStartsItsRange() {
        TestApp.signIn("13800000034", "小军")
        val book = start<PractiseWordFromBookActivity>()
        TestApp.waitUntil { find(book.window.decorView, "天地人") != null }
        val root = book.window.decorView
        assertTrue(texts(root).containsAll(listOf("人教版 一年级上", "第一单元", "天地人", "天", "人", "大", "金木水火土", "第二单元")))
        // "木" belongs to the second section, which stays closed until it is tapped.
        assertNull(find(root, "木"))
        tap(root, "金木水火土")
        // Opening the second section closes the first, so "天" is no longer shown.
        assertTrue(find(root, "木") != null && find(root, "天") == null)
        tap(root, "开始练字")
        val range = started(book)!!
        assertEquals(PractiseRangeActivity::class.java.name, range.component!!.className)
        // The range screen receives the opened section, id 10112, not the first one.
        assertEquals(10112, range.getParcelableExtra<PractiseFromBookBean.SectionInfo>("sectionInfo")!!.sectionId)
    }

    @Test
    fun rangeStartsTheDetailWithTheSelectedWords() {
        val range = start<PractiseRangeActivity>(Intent(app, PractiseRangeActivity::class.java).putExtra("sectionInfo", section(false)))
        val root = range.window.decorView
        // The count in the button tracks the selected words. All three start selected, and tapping
        // "人" deselects it, taking the count from 3 to 2.
        assertEquals("开始练字（3）", range.findViewById<TextView>(R.id.practise_range_to_start_tv).text)
        tap(root, "人")
        assertEquals("开始练字（2）", range.findViewById<TextView>(R.id.practise_range_to_start_tv).text)
        root.tapId(R.id.practise_range_to_start_tv)
        // Starting goes through a confirmation dialog.
        tap(dialog(), "开始练字")
        val detail = started(range)!!
        // Only the still-selected words are sent, in section order. `fromType` is 3 from a
        // section, and `contentId` is the section's id, 10111.
        assertEquals(listOf("天", "大"), detail.getParcelableArrayListExtra<UserPractiseInfoBean.Word>("wordList")!!.map { it.word })
        assertEquals(3, detail.getIntExtra("fromType", 0))
        assertEquals(10111, detail.getIntExtra("contentId", 0))
        assertTrue(range.isFinishing)
    }

    @Test
    fun vipSectionAsksANonMemberToJoinAndLetsAMemberPractise() {
        val uid = TestApp.signIn("13800000035", "小美")
        var range = start<PractiseRangeActivity>(Intent(app, PractiseRangeActivity::class.java).putExtra("sectionInfo", section(true)))
        range.window.decorView.tapId(R.id.practise_range_to_start_tv)
        // A non-member gets the join dialog, which opens the browser on the VIP page.
        tap(dialog(), "开通会员")
        val vip = started(range)!!
        assertEquals(BrowserActivity::class.java.name, vip.component!!.className)
        assertTrue(vip.extras.toString().contains("/appweb/vipCenter.html"))

        TestApp.server.setMember(uid, true)
        AppLike.getInstance().saveUser(uid, "小美", "", true, 1) // signs in again: the server says member
        // The same VIP section now starts the detail screen directly after the dialog.
        range = start(Intent(app, PractiseRangeActivity::class.java).putExtra("sectionInfo", section(true)))
        range.window.decorView.tapId(R.id.practise_range_to_start_tv)
        tap(dialog(), "开始练字")
        assertEquals(PractiseDetailActivity::class.java.name, started(range)!!.component!!.className)
    }

    private fun search(activity: Activity, text: String) {
        // Fires the keyboard's search action, the same path a user's search key takes.
        activity.findViewById<EditText>(R.id.searchEt).apply { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        TestApp.waitUntil { true }
    }

    @Test
    fun searchFindsWordsAndStartsTheirPractise() {
        TestApp.signIn("13800000036", "小丽")
        val activity = start<PractiseSearchActivity>(Intent(app, PractiseSearchActivity::class.java))
        search(activity, "天山")
        TestApp.waitUntil { find(activity.window.decorView, "shān") != null }
        assertTrue(texts(activity.findViewById(R.id.wordsRv)).containsAll(listOf("天", "tiān", "山", "shān")))
        tap(activity.window.decorView, "天")
        tap(dialog(), "开始练字")
        val intent = started(activity)!!
        assertEquals(listOf("天"), intent.getParcelableArrayListExtra<UserPractiseInfoBean.Word>("wordList")!!.map { it.word })
        // Search starts the detail screen with `fromType` 2, where a section uses 3.
        assertEquals(2, intent.getIntExtra("fromType", 0))
        // The search screen imported the dictionary, which has 天: the detail links to it.
        TestApp.waitUntil { DictionaryWordDbUtils.instance.hasData() }
        val detail = start<PractiseDetailActivity>(intent)
        TestApp.waitUntil { detail.findViewById<View>(R.id.practise_detail_search_iv).isShown }
        detail.window.decorView.tapId(R.id.practise_detail_search_iv)
        assertEquals(NewDictionaryDetailActivity::class.java.name, started(detail)!!.component!!.className)
    }

    @Test
    fun searchTakesTenCharactersAndALimitedUserGetsTheVipDialog() {
        TestApp.signIn("13800000037", "小强")
        val activity = start<PractiseSearchActivity>(Intent(app, PractiseSearchActivity::class.java))
        // Eleven characters are one over the limit, so only the toast is checked here.
        search(activity, "天人大木水火土口耳目手")
        assertEquals("最多支持搜索十个汉字", ShadowToast.getTextOfLatestToast())
        val rows = activity.findViewById<RecyclerView>(R.id.wordsRv)
        // Each search waits for the pinyin of its first character. After the last search, the list
        // holds ten rows.
        listOf("天" to "tiān", "人" to "rén", "大" to "dà", "木水火土口耳目手日月" to "mù").forEach { (text, pinyin) ->
            search(activity, text)
            TestApp.waitUntil { find(rows, pinyin) != null }
        }
        assertEquals(10, rows.adapter!!.itemCount)
        tap(rows, "木")
        // This user may not practise "木", so the dialog offers membership instead.
        tap(dialog(), "开通会员")
        // Lets the dialog's click finish starting the browser.
        later(100)
        assertEquals(BrowserActivity::class.java.name, started(activity)!!.component!!.className)
    }

    /**
     * Starts the detail screen the way the range screen does: `fromType` 3 and section id 10111.
     */
    private fun detail(vararg words: UserPractiseInfoBean.Word) = start<PractiseDetailActivity>(Intent(app, PractiseDetailActivity::class.java)
        .putParcelableArrayListExtra("wordList", arrayListOf(*words)).putExtra("fromType", 3).putExtra("contentId", 10111))

    /** Plays the camera app: writes a picture to the capture's output and returns RESULT_OK. */
    private fun takePhoto(activity: Activity) {
        // Tapping the bottom bar starts an image capture for a result.
        activity.window.decorView.tapId(R.id.practise_detail_bottom_cl)
        TestApp.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The screen reads the picture from the Uri it passed in `EXTRA_OUTPUT`. That is why the
        // result carries null data and the test writes the bytes to that Uri itself.
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(photo("camera.jpg").readBytes()) }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun detailPagesTheWordsAndUploadsThePhoto() {
        TestApp.signIn("13800000038", "小东")
        // Only the second word has a video, served by the test server, so play has something to
        // load.
        val activity = detail(word("天", 1), word("人", 2).copy(video = TestApp.server.url() + "/files/w2.mp4"))
        val root = activity.window.decorView
        assertTrue(texts(root).containsAll(listOf("1/2", "天", "写端正")))
        // Paging moves the counter from "1/2" to "2/2" and shows the next word.
        root.tapId(R.id.practise_detail_next_iv)
        assertTrue(texts(root).containsAll(listOf("2/2", "人")))
        root.tapId(R.id.practise_detail_play_iv)
        val player = activity.findViewById<VideoView>(R.id.practise_detail_player)
        assertTrue(player.isPlaying && player.visibility == View.VISIBLE && "点击暂停播放" in texts(root))
        takePhoto(activity)
        // After the upload, the result screen is started for a result.
        TestApp.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val result = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PractiseResultActivity::class.java.name, result.component!!.className)
        val data = result.getParcelableExtra<PractiseResultBean.Data>("resultInfo")!!
        assertEquals(listOf("天", "人"), data.words)
        // The picture's URL points at the test server, so the upload went through.
        assertTrue(data.imgUrl.startsWith(TestApp.server.url()))
    }

    @Test
    fun uploadRefusedByTheServerToastsAndOpensNoResult() {
        // No user is signed in, so the server refuses the upload.
        val activity = detail(word("天", 1))
        takePhoto(activity)
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("上传失败") == true }
        assertEquals("上传失败 请重新上传 请先登录", ShadowToast.getTextOfLatestToast())
        // After a refused upload, no result screen may be started.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    /**
     * 65 seconds is shown as "1分钟" and "5秒": 65 = 1 × 60 + 5.
     */
    private fun result(data: PractiseResultBean.Data) = start<PractiseResultActivity>(PractiseResultActivity.createIntent(app, data, 65))

    @Test
    fun resultShowsThePractiseAndRetryReturnsToTheDetail() {
        TestApp.signIn("13800000039", "小云")
        val activity = result(upload("""["天","人"]"""))
        assertTrue(texts(activity.window.decorView).containsAll(listOf("小云", "2个", "1分钟", "5秒", "天", "人")))
        activity.window.decorView.tapId(R.id.practise_retry_tv)
        // Retry finishes with `RESULT_OK`, which its caller receives.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    /** MainActivity's practice tab, then 我的作品: the productions screen that the tab starts. */
    private fun productionsFromMain(): MyProductionActivity {
        val main = TestApp.launch(MainActivity::class.java)
        // Child 1 of the bottom bar opens the practice tab.
        main.findViewById<BottomBar>(R.id.bottombar).getChildAt(1).performClick()
        TestApp.waitUntil { true }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<PractiseCalligraphyMainFragment>().single()
        // The production entry is tapped only after the tab's page data has loaded.
        TestApp.waitUntil { tab.viewModel.pageData.value != null }
        tab.requireView().tapId(R.id.production_ll)
        // Launches the intent the tab started, so the productions screen gets the same extras.
        return TestApp.launch(MyProductionActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
    }

    @Test
    fun sharePosterIsDrawnSavedAndShown() {
        val uid = TestApp.signIn("13800000040", "小雨")
        upload("""["天"]""")
        upload("""["人"]""")
        val activity = productionsFromMain()
        // MainActivity synced the user: the poster's avatar is the server's picture.
        assertEquals(TestApp.server.url() + "/files/avatar-$uid.png", AppLike.getInstance().getAvatar())
        val list = activity.findViewById<RecyclerView>(R.id.production_recycle)
        // Both uploads were made on the same day, so they show as one row holding two pictures.
        TestApp.waitUntil { list.childCount == 1 }
        // the second picture is swiped to, then the row is bound again and shows the first: share takes that one
        list.getChildAt(0).findViewById<ViewPager>(R.id.production_item_vp).currentItem = 1
        val record = activity.viewModel.pageData.value!!.recordList[0]
        assertEquals(1, record.currentSelectPosition)
        // Rebinding the row resets the chosen picture to the first one.
        list.adapter!!.notifyItemChanged(0)
        TestApp.waitUntil { true }
        assertEquals(0, record.currentSelectPosition)
        list.getChildAt(0).tapId(R.id.production_item_share_iv)
        val decor = activity.window.decorView as ViewGroup
        TestApp.waitUntil { (0 until decor.childCount).any { decor.getChildAt(it) is FullScreenShareLayout } }
        // The drawn poster is saved as a single `share_` file under the storage root.
        val poster = File(AppStorage.rootDir()).listFiles()!!.single { it.name.startsWith("share_") }
        assertTrue(poster.length() > 0)
        // Closing removes the full-screen overlay from the decor view.
        tap(decor, "关闭")
        assertFalse((0 until decor.childCount).any { decor.getChildAt(it) is FullScreenShareLayout })
    }

    @Test
    fun productionsPageToTheEnd() {
        TestApp.signIn()
        val activity = productionsFromMain()
        val list = activity.findViewById<RecyclerView>(R.id.production_recycle)
        // The first page holds ten of this account's twelve productions.
        TestApp.waitUntil { list.adapter!!.itemCount == 10 }
        // with the server out of reach page 2 fails, and the next load-more asks for it again
        AppPrefStore.setDebugHost("http://127.0.0.1:1")
        list.scrollToPosition(9)
        TestApp.waitUntil { !activity.viewModel.isLoadingNext }
        // The failed request leaves the page at 1, so page 2 is asked for again.
        assertEquals(1, activity.viewModel.page)
        TestApp.useServer()
        // Small scrolls trigger another load-more now that the host points at the server again.
        list.scrollBy(0, -1)
        shadowOf(Looper.getMainLooper()).idle() // page 2 is on its way
        list.scrollBy(0, -1)
        // Page 2 adds the last two items, giving twelve. Scrolling to the end then loads nothing
        // more.
        TestApp.waitUntil { list.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        TestApp.waitUntil { true }
        assertEquals(12, list.adapter!!.itemCount)
        assertEquals(2, activity.viewModel.page)
        assertTrue(activity.hasLoadedAllItems())
    }

    @Test
    fun productionsDeleteADayAndReloadFromTheFirstPage() {
        TestApp.signIn("13800000002", "小红")
        val activity = start<MyProductionActivity>(MyProductionActivity.createIntent(app, 5))
        val root = activity.window.decorView
        TestApp.waitUntil { find(root, "2024-03-08") != null && activity.hasLoadedAllItems() }
        // Enters delete mode, marks one day, then confirms through the button and the dialog.
        tap(root, "删除")
        tap(root, "2024-03-08")
        root.tapId(R.id.practise_range_to_start_tv)
        tap(dialog(), "删除")
        // The list reloads from the first page: the deleted day is gone, and an older day shows.
        TestApp.waitUntil { find(root, "2024-03-08") == null && find(root, "2024-03-06") != null }
        activity.finish()
        // Finishing after a delete returns `RESULT_OK`.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun rankListShowsMeAndTheRanking() {
        TestApp.signIn()
        val activity = start<PractiseCalligraphyRankListActivity>()
        // The signed-in user's own line shows a day count of "12天".
        TestApp.waitUntil { find(activity.window.decorView, "12天") != null }
        val shown = texts(activity.window.decorView)
        assertTrue(shown.containsAll(listOf("小明", "1名", "12天", "小红")))
        val rows = activity.findViewById<RecyclerView>(R.id.rank_recycle)
        // The first ranked row shows the rank icon.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.ranking_iv).visibility)
    }
}
