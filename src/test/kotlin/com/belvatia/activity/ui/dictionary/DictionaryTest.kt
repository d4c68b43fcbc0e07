/*
 * Drives the dictionary screens end to end against the test server that TestApp sets up. It covers
 * the first import and the upgrade of the word database, storage permission handling, keyboard and
 * handwriting search, pinyin browsing, the detail page, and the daily detail limit for
 * non-members. Most tests go through openDictionary, which grants storage and then polls with
 * TestApp.waitUntil until the word table, the pinyin index and the stored dictionary version are
 * all ready, because the import finishes asynchronously. Screens are chained by next, which
 * consumes one started intent per call. Tests rely on the server being at version 2 on entry, and
 * tearDown restores that.
 */
package com.belvatia.activity.ui.dictionary

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.TestApp
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.dictionary.detail.NewDictionaryDetailActivity
import com.belvatia.activity.ui.dictionary.index.DictionaryIndexActivity
import com.belvatia.activity.ui.dictionary.index.DictionaryPinyinIndexActivity
import com.belvatia.activity.ui.dictionary.initializer.DictionaryInitializer
import com.belvatia.activity.ui.dictionary.search.DictionarySearchActivity
import com.belvatia.activity.ui.dictionary.search.DictionarySearchAdapter
import com.belvatia.activity.utils.AppStorage
import com.belvatia.activity.widget.dialog.ConfirmDialog
import com.belvatia.activity.widget.dialog.WordDetailDialog
import com.belvatia.activity.widget.handwritepad.HandWritePad
import com.belvatia.handwriting.HandwritingRecognizer
import com.tencent.mmkv.MMKV
import org.joda.time.DateTime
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {

    /**
     * These are getters, so each use reads the current application and database instance rather
     * than one captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = DictionaryWordDbUtils.instance

    @Before
    fun useServer() = TestApp.useServer()

    @After
    fun tearDown() {
        // Puts the server back to version 2, which openDictionary waits for by default. It also
        // stops audio, so playback from the detail test cannot carry over.
        TestApp.server.setDictionaryVersion(2)
        RxExoAudio.instance.stop()
    }

    @Test
    fun openingImportsTheBundledDictionaryOnce() {
        // The server version 1 matches openDictionary(1), so the wait ends once the bundled data
        // is in at version 1.
        TestApp.server.setDictionaryVersion(1)
        val main = openDictionary(1)
        // The first open asks for exactly one permission, write external storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions.single())
        listOf(R.id.searchLl, R.id.searchPinyin, R.id.searchHandWrite).forEach { assertTrue(main.findViewById<View>(it).isShown) }
        // The bundled data holds two readings of 好 and ids 4 and 5 under the syllable hao, but
        // nothing for 山, which only appears after the version 2 upgrade.
        assertEquals(listOf("hǎo", "hào"), db.findWords("好")!!.map { it.pinyin })
        assertEquals(listOf(4L, 5L), DictionaryInitializer.instance.lookupByPinyin("hao")!!.map { it.id })
        assertTrue(db.findWords("山")!!.isEmpty())
        // The unpacked text file is gone once the import has finished.
        assertFalse(File(AppStorage.rootDir() + "dictionary/dictionary_words.txt").exists())

        // Editing word 1 and then opening again shows the import does not run twice: a second
        // import would overwrite bishun, and word 2 stays absent.
        val edited = db.loadWord(1)!!.apply { bishun = "edited" }
        db.replaceWords(listOf(edited))
        openDictionary(1)
        assertEquals("edited", db.loadWord(1)!!.bishun)
        assertNull(db.loadWord(2))
    }

    @Test
    fun refusedStorageToastsAndImportsNothing() {
        // Built without openDictionary, so the permission request is left unanswered until the
        // next line.
        val main = Robolectric.buildActivity(DictionaryMainActivity::class.java, Intent(app, DictionaryMainActivity::class.java)).setup().get()
        val request = shadowOf(main).lastRequestedPermission
        // Answers the pending request with one denial, matching the single permission that was
        // asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "未获得写入权限" }
        // Neither rows nor a dictionary folder exist after the refusal.
        assertFalse(db.hasData())
        assertFalse(File(AppStorage.rootDir() + "dictionary").exists())
    }

    @Test
    fun aZipThatCannotBeUnpackedShowsTheErrorStateAndRetryImports() {
        // A directory created at the index text file's path blocks writing that file, so unpacking
        // fails.
        File(AppStorage.rootDir() + "dictionary/dictionary_index.txt").mkdirs()
        // Granted before the screen starts, so no permission request needs answering.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(DictionaryMainActivity::class.java, Intent(app, DictionaryMainActivity::class.java)).setup().get()
        TestApp.waitUntil { main.findViewById<View>(R.id.retry_button)?.isShown == true }
        assertEquals("初始化字典失败", ShadowToast.getTextOfLatestToast())
        assertFalse(db.hasData())

        // Retry runs the whole flow again, and the wait only ends once the data is imported and
        // the version has reached 2.
        main.findViewById<View>(R.id.retry_button).performClick()
        TestApp.waitUntil { main.findViewById<View>(R.id.searchLl).isShown && db.hasData() && upgradedTo(2) }
    }

    @Test
    fun upgradeDownloadsAndImportsTheServersNewerDictionary() {
        // Waiting for version 2 means the server's newer file was downloaded and imported.
        openDictionary(2)
        assertEquals("shān", db.findWords("山")!!.single().pinyin)
        // Audio paths end up as absolute URLs on the test server; word 4's file is the one the
        // detail test plays.
        assertEquals(TestApp.server.url() + "/files/dict-4.mp3", db.loadWord(4)!!.audio)
        // The downloaded zip is removed after the import.
        assertFalse(File(AppStorage.rootDir() + "dictionary.zip").exists())
    }

    @Test
    fun trialTextShowsTheDaysLeftForNonMembers() {
        // The user is signed in but not a member, and holds a dictionary ticket whose 3 shows up
        // as days left in the alert.
        val uid = TestApp.signIn()
        TestApp.server.giveDictionaryTicket(uid, 3)
        val main = openDictionary()
        TestApp.waitUntil { main.findViewById<TextView>(R.id.alertTv).text == "距离体验结束还有3天" }

        // Membership is set both on the server and in the locally saved user, and the next open
        // hides the alert.
        TestApp.server.setMember(uid, true)
        AppLike.getInstance().saveUser(uid, "小明", "", true, 1)
        assertEquals(View.GONE, openDictionary().findViewById<View>(R.id.alertTv).visibility)
    }

    @Test
    fun keyboardSearchListsSyllablesAndCharacters() {
        val search = openSearch(R.id.searchLl)
        // The keyboard entry leaves the handwriting pad INVISIBLE, so it still takes its layout
        // space.
        assertEquals(View.INVISIBLE, search.findViewById<View>(R.id.handWritePad).visibility)
        type(search, "hao")
        // A syllable query lists one row per character reading, in order.
        waitForWords(search, "好hǎo", "好hào")
        // The first row is 好hǎo; its meaning and combined words come from the same record.
        val row = rows(search).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("优点多的；使人满意的。", row.findViewById<TextView>(R.id.meaning).text)
        assertEquals("好人 好事", row.findViewById<TextView>(R.id.combineWords).text)

        // A character query looks up each character in order, giving both readings of each.
        type(search, "好中")
        waitForWords(search, "好hǎo", "好hào", "中zhōng", "中zhòng")
        // Eleven characters exceed the limit of ten and raise the toast.
        type(search, "好".repeat(11))
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "最多支持搜索十个汉字" }
        type(search, "")
        waitForWords(search)
    }

    @Test
    fun handwritingSearchAppendsThePickedCandidate() {
        val search = openSearch(R.id.searchHandWrite)
        val pad = search.findViewById<HandWritePad>(R.id.handWritePad)
        assertTrue(pad.isShown && pad.isExpanded())
        // The search field is disabled here, so text can only come from picked candidates.
        assertFalse(searchField(search).isEnabled)

        write(pad, listOf("好", "女"))
        // Picking a candidate appends it to the search field, so after 中 is picked the field reads
        // 好中.
        textView(pad, "好").performClick()
        waitForWords(search, "好hǎo", "好hào")
        write(pad, listOf("中"))
        textView(pad, "中").performClick()
        assertEquals("好中", searchField(search).text.toString())
        waitForWords(search, "好hǎo", "好hào", "中zhōng", "中zhòng")
    }

    @Test
    fun browsingByPinyinOpensTheCharactersDetail() {
        val main = openDictionary()
        main.findViewById<View>(R.id.searchPinyin).performClick()
        val index = next<DictionaryIndexActivity>(main)
        // Waits for the eight head items, which shows the index data has loaded.
        TestApp.waitUntil { index.findViewById<RecyclerView>(R.id.headRv).adapter!!.itemCount == 8 }
        // The layout pass must come first: textView only matches shown views, and RecyclerView
        // binds rows only after layout.
        layOut(index)
        (textView(index.findViewById(R.id.indexRv), "hao").parent as View).performClick()

        val readings = next<DictionaryPinyinIndexActivity>(index)
        layOut(readings)
        // Each of these texts only has to be shown; textView throws an AssertionError when one is
        // missing.
        listOf("按拼音查 hao", "hǎo", "hào").forEach { textView(readings.window.decorView, it) }
        (textView(readings.findViewById(R.id.indexRv), "好").parent as View).performClick()
        // The detail receives a DictionaryWord parcel; id 4 is the first 好 reading listed under
        // hao.
        assertEquals(4L, next<NewDictionaryDetailActivity>(readings).intent.getParcelableExtra<DictionaryWord>("word")!!.id)
    }

    @Test
    fun detailShowsTheCharacterAndPlaysItsAudio() {
        val search = openSearch(R.id.searchLl)
        type(search, "好")
        waitForWords(search, "好hǎo", "好hào")
        // Row 0 is 好hǎo, the reading whose details are checked below.
        rows(search).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = next<NewDictionaryDetailActivity>(search)
        layOut(detail)
        listOf("\"好\"字详情", "【hǎo】", "部首：女", "笔画：6", "结构：左右结构", "撇点、撇、横、横撇、弯钩、横", "hǎo", "1.优点多的；使人满意的。", "好人 好事")
            .forEach { textView(detail.window.decorView, it) }
        textView(detail.findViewById(R.id.homophoneFbl), "郝")
        textView(detail.findViewById(R.id.sameRadicalFbl), "妈")
        // A same-radical character opens a new search and passes the character in the word extra.
        textView(detail.findViewById(R.id.sameRadicalFbl), "她").performClick()
        assertEquals("她", next<DictionarySearchActivity>(detail).intent.getStringExtra("word"))

        // Registers a one-second clip for the word's audio URL; ShadowMediaPlayer cannot prepare a
        // source that has no media info.
        val audio = DataSource.toDataSource(app, Uri.parse(TestApp.server.url() + "/files/dict-4.mp3"))
        ShadowMediaPlayer.addMediaInfo(audio, ShadowMediaPlayer.MediaInfo(1000, 0))
        val voice = detail.findViewById<ImageView>(R.id.voice)
        voice.performClick()
        // Polls because playback starts asynchronously after the click.
        TestApp.waitUntil { RxExoAudio.instance.isPlaying() }
        assertTrue((voice.drawable as AnimationDrawable).isRunning)

        // Tapping the large character opens a WordDetailDialog with its radical and stroke count.
        textView(detail.window.decorView, "好").performClick()
        val dialog = ShadowDialog.getLatestDialog() as WordDetailDialog
        assertTrue(dialog.isShowing)
        textView(dialog.window!!.decorView, "部首：女  笔画：6")
    }

    @Test
    fun nonMembersSeeTwoDetailsADayThenTheVipOffer() {
        val uid = TestApp.signIn()
        val search = openSearch(R.id.searchLl)
        type(search, "hao")
        waitForWords(search, "好hǎo", "好hào")
        // A non-member opens two details freely; next consumes each started intent.
        repeat(2) { openRow(search); next<NewDictionaryDetailActivity>(search) }

        // The third attempt starts no activity and shows the VIP ConfirmDialog instead.
        openRow(search)
        assertNull(shadowOf(search).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
        textView(dialog.window!!.decorView, "开通VIP会员，所有文字全部解锁")
        // The confirm button id comes from the literacy module's R, not this package's.
        dialog.findViewById<View>(com.belvatia.xxb.literacy.R.id.confirm_right).performClick()
        assertEquals(TestApp.server.url() + "/appweb/vipCenter.html?jump_vip_entrance=5",
            next<BrowserActivity>(search).intent.getStringExtra("url"))

        // Once the user is a member, the limit no longer applies.
        TestApp.server.setMember(uid, true)
        AppLike.getInstance().saveUser(uid, "小明", "", true, 1)
        openRow(search)
        next<NewDictionaryDetailActivity>(search)
    }

    @Test
    fun theDailyCountStartsAgainOnANewDay() {
        val search = openSearch(R.id.searchLl)
        // Stores yesterday's date with a count of 2, which the day before would already block a
        // third opening.
        AppPrefStore.setToolDictionarySearchDate(DateTime.now().minusDays(1).toString("yyyy-MM-dd"))
        AppPrefStore.setToolDictionarySearchTimes(2)
        type(search, "hao")
        waitForWords(search, "好hǎo", "好hào")
        openRow(search)
        next<NewDictionaryDetailActivity>(search)
        assertEquals(DateTime.now().toString("yyyy-MM-dd"), AppPrefStore.getToolDictionarySearchDate())
        // The new day restarts the count: the date becomes today and this opening counts as 1.
        assertEquals(1, AppPrefStore.getToolDictionarySearchTimes())
    }

    /**
     * Opens the dictionary by an Intent, as the practice tab does; when storage is asked for, the
     * user allows it. Waits for the data, the pinyin index and the upgrade to the server's version.
     */
    private fun openDictionary(version: Int = 2): DictionaryMainActivity {
        val main = Robolectric.buildActivity(DictionaryMainActivity::class.java, Intent(app, DictionaryMainActivity::class.java)).setup().get()
        // Only a screen that asked for permission has a request here. An IntArray of zeros answers
        // every permission with PERMISSION_GRANTED, whose value is 0.
        shadowOf(main).lastRequestedPermission?.let {
            shadowOf(app).grantPermissions(*it.requestedPermissions)
            main.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size))
            shadowOf(main).nextStartedActivity // the system's permission screen, closed by the answer
        }
        // All four conditions must hold together; the import fills the table, the pinyin index and
        // the stored version at different moments.
        TestApp.waitUntil {
            main.findViewById<View>(R.id.searchLl).isShown && db.hasData() &&
                upgradedTo(version) &&
                !DictionaryInitializer.instance.lookupByPinyin("hao").isNullOrEmpty()
        }
        return main
    }

    /**
     * Reads the stored version from the default MMKV, with 1 when the key is absent, so a store
     * that was never upgraded counts as version 1.
     */
    private fun upgradedTo(version: Int) = MMKV.defaultMMKV().decodeInt("pref_dictionary_version", 1) == version

    private fun openSearch(entry: Int): DictionarySearchActivity {
        val main = openDictionary()
        main.findViewById<View>(entry).performClick()
        return next(main)
    }

    private inline fun <reified T : Activity> next(from: Activity): T {
        // Taking the intent removes it from the activity's queue, so a second next on the same
        // source gets the following start.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun searchField(search: Activity) = search.findViewById<EditText>(R.id.searchEt)

    /**
     * setText goes through the field's text watchers, so the search runs as if the text had been
     * typed.
     */
    private fun type(search: Activity, text: String) = searchField(search).setText(text)

    private fun rows(search: Activity) = search.findViewById<RecyclerView>(R.id.wordsRv)

    private fun openRow(search: Activity) {
        // Lays out first so that row 0 has a view holder to click.
        layOut(search)
        rows(search).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /** Waits until the result rows are exactly these (character + reading). */
    private fun waitForWords(search: DictionarySearchActivity, vararg words: String) {
        val adapter = rows(search).adapter as DictionarySearchAdapter
        // Compares the whole list in order, so an extra, missing or reordered row keeps the wait
        // going.
        TestApp.waitUntil { adapter.data.map { it.word + it.pinyin } == words.toList() }
        layOut(search)
    }

    private fun layOut(activity: Activity) {
        val root = activity.window.decorView
        // Exact 1080×1920 specs give the views a real size; the looper is then idled to run work
        // posted during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Writes a stroke on the pad, its recognition engine offering these candidates. */
    private fun write(pad: HandWritePad, candidates: List<String>) {
        // The candidates are queued before the stroke, so the recognizer offers them when the
        // stroke ends.
        HandwritingRecognizer.offer(candidates)
        val area = pad.getChildAt(1)
        val t = SystemClock.uptimeMillis()
        // A diagonal stroke on the pad's second child: down at (10,10), move to (60,60), up at
        // (90,90), all stamped with the same time.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 90f).forEach { (action, at) ->
            area.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at, at, 0))
        }
    }

    /** The shown TextView with this text under root (fails when there is none). */
    private fun textView(root: View, text: String): TextView =
        find(root) { it is TextView && it.isShown && it.text.toString() == text } as TextView? ?: throw AssertionError("no \"$text\" shown")

    /**
     * Depth-first search in pre-order: a parent is tested before its children, and the first match
     * wins.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i), match)?.let { return it } }
        return null
    }
}
