/*
 * Drives MainActivity through its BottomBar: switching tabs, recreating the screen, back presses,
 * the web member tab, payment events and the mine tab. setUp points the app at the test server and
 * clears sticky EventBus events, so login or pay events from one test cannot reach the next.
 * tearDown ends every screen started through TestApp.launch. A tab is any fragment added to
 * R.id.container, and the current tab is the one that is not hidden.
 */
package com.belvatia.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.belvatia.activity.event.notify.PaySuccessEvent
import com.belvatia.activity.pay.AlipayFreeSignEvent
import com.belvatia.activity.pay.AlipayResult
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.main.MainViewModel
import com.belvatia.activity.ui.main.mine.MineFragment
import com.belvatia.activity.ui.main.web.WebVipFragment
import com.belvatia.activity.web.WebUrls
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.xxb.literacy.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Before
    fun setUp() {
        TestApp.useServer()
        EventBus.getDefault().removeAllStickyEvents()
    }

    @After
    fun tearDown() {
        TestApp.closeScreens()
    }

    /**
     * A condition that is already true makes waitUntil idle the main looper once and return, which
     * runs the work posted during startup.
     */
    private fun startMain() = TestApp.launch(MainActivity::class.java).also { TestApp.waitUntil { true } }

    /**
     * Clicks the bar child at that index and idles the looper. It returns the one tab that is not
     * hidden, or null if every tab is hidden.
     */
    private fun MainActivity.tab(index: Int): Fragment? {
        findViewById<BottomBar>(R.id.bottombar).getChildAt(index).performClick()
        TestApp.waitUntil { true }
        return tabs().firstOrNull { !it.isHidden }
    }

    /**
     * Tabs are told apart from other fragments only by the container they were added to.
     */
    private fun MainActivity.tabs() = supportFragmentManager.fragments.filter { it.id == R.id.container }

    @Test
    fun startShowsTabZeroAndSwitchingKeepsEachTab() {
        val other = TestApp.launch(BrowserActivity::class.java, Intent().putExtra("url", WebUrls.licenseUrl()))
        val main = startMain()
        // A screen launched before MainActivity must be finishing once the main screen starts.
        assertTrue(other.isFinishing)
        val bar = main.findViewById<BottomBar>(R.id.bottombar)
        assertEquals(4, bar.childCount)
        assertTrue(bar.getChildAt(0).isSelected)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.main_floating).visibility)
        val first = main.tabs().single()
        assertFalse(first.isHidden)

        val vip = main.tab(2)
        assertTrue(vip is WebVipFragment)
        assertTrue(first.isHidden)
        assertTrue(bar.getChildAt(2).isSelected && !bar.getChildAt(0).isSelected)
        // assertSame shows that the first tab was only hidden and is reused, not rebuilt.
        assertSame(first, main.tab(0))
        assertTrue(vip!!.isHidden)
        // Visiting tabs 0, 2 and then 0 leaves two fragments, so a tab is added on its first visit
        // only.
        assertEquals(2, main.tabs().size)

        // A guest stays a guest; the common settings came from the server.
        val viewModel = ViewModelProvider(main).get(MainViewModel::class.java)
        TestApp.waitUntil { viewModel.config.value != null }
        assertTrue(AppLike.getInstance().isGuest())
    }

    @Test
    fun aRecreatedScreenTakesBackItsTabs() {
        // Built with Robolectric directly so that recreate can be called. The last line of the
        // test ends it.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestApp.waitUntil { true }
        screen.get().tab(2)
        screen.recreate()
        TestApp.waitUntil { true }
        val main = screen.get()
        // After recreate, the fragment manager restores the tabs. Selecting 2 and then 0 must
        // reuse the restored fragments, so the count stays at two with one visible.
        assertTrue(main.tab(2) is WebVipFragment)
        main.tab(0)
        assertEquals(2, main.tabs().size)
        assertEquals(1, main.tabs().count { !it.isHidden })
        screen.pause().stop().destroy()
    }

    @Test
    fun backOnceToastsAndTwiceLeaves() {
        val main = startMain()
        main.onBackPressed()
        assertEquals("再次点击退出识字练字", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The second press comes with no looper idle between, so it falls inside whatever window
        // the first press opened.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun vipTabLoadsTheCentrePageForTheUser() {
        val uid = TestApp.signIn(phone = "13800000005")
        val web = (startMain().tab(2) as WebVipFragment).requireView() as WebView
        val url = shadowOf(web).lastLoadedUrl
        assertEquals(WebUrls.vipCenterUrlWithEntrance(), url)
        // The WebView receives the uid both as an extra header and through the entrance URL.
        assertEquals(uid, shadowOf(web).lastAdditionalHttpHeaders["uid"])
        // Fetches the same URL directly with the same uid header, to check the page the server
        // renders for this user and membership.
        val page = (URL(url).openConnection() as HttpURLConnection).apply { setRequestProperty("uid", uid) }
            .inputStream.reader().readText()
        assertTrue(page.contains("小明") && page.contains("非会员"))
    }

    @Test
    fun payEventsPostTheSignResultAndRefreshTheMember() {
        val uid = TestApp.signIn(phone = "13800000003")
        startMain()
        // Each AlipayResult is turned into a sticky AlipayFreeSignEvent. The result status given
        // here is reported as success, and a null status is reported as failure.
        EventBus.getDefault().post(AlipayResult("10000"))
        assertTrue(EventBus.getDefault().getStickyEvent(AlipayFreeSignEvent::class.java).isSuccess)
        EventBus.getDefault().post(AlipayResult(null))
        val failed = EventBus.getDefault().getStickyEvent(AlipayFreeSignEvent::class.java)
        assertFalse(failed.isSuccess)
        assertEquals("", failed.resultStatus)

        assertFalse(AppLike.getInstance().isVip())
        // Only the server's record changes here. isVip turns true only after PaySuccessEvent makes
        // the app fetch the member state again, which is why the test waits.
        TestApp.server.setMember(uid, true)
        EventBus.getDefault().post(PaySuccessEvent())
        TestApp.waitUntil { AppLike.getInstance().isVip() }
    }

    @Test
    fun mineTabOpensTheLoginForAGuest() {
        val main = startMain()
        val mine = main.tab(3) as MineFragment
        assertEquals("未登录", mine.requireView().findViewById<TextView>(R.id.mine_name_tv).text)
        mine.requireView().findViewById<View>(R.id.mine_login_tv).performClick()
        // nextStartedActivity takes the intent the activity started when the login text was
        // clicked.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun mineTabShowsTheUser() {
        TestApp.signIn(phone = "13800000002", name = "小红")
        // The user is signed in before MainActivity starts, so the mine tab is built already
        // showing the saved name.
        val mine = startMain().tab(3)!!.requireView()
        assertEquals("小红", mine.findViewById<TextView>(R.id.mine_name_tv).text)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.mine_login_tv).visibility)
    }
}
