/*
 * Goes through the SMS login: the number on LoginActivity, the agreement checkbox, the code screen
 * and the code sent by the test server. It then checks the saved user, the sticky LoginNotify,
 * which screens finish, and that the practice tab's nickname updates. The code screen is launched
 * with the intent the login screen asked for, in place of Android's activity start. Getting the
 * wrong code shows the server's error and starts a 60-second countdown. The test then moves the
 * looper clock past that countdown.
 */
package com.belvatia.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.belvatia.activity.event.notify.LoginNotify
import com.belvatia.activity.ui.login.LoginActivity
import com.belvatia.activity.ui.login.verify.LoginCodeActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.ui.practisecalligraphy.PractiseCalligraphyMainFragment
import com.belvatia.activity.widget.bottombar.BottomBar
import com.belvatia.xxb.literacy.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {

    @Before
    fun setUp() {
        TestApp.useServer()
        EventBus.getDefault().removeAllStickyEvents()
    }

    @After
    fun tearDown() {
        TestApp.closeScreens()
    }

    /** LoginActivity: the number, the agreement ticked, Next: the code screen's intent. */
    private fun requestCode(login: LoginActivity, phone: String): Intent {
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<View>(R.id.sb_next).performClick()
        // The first Next, with the agreement unticked, must show toast_iv and send no SMS. A null
        // lastSmsCode for the number confirms that no SMS went out.
        TestApp.waitUntil { true }
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.toast_iv).visibility)
        assertNull(TestApp.server.lastSmsCode(phone))
        login.findViewById<CheckBox>(R.id.login_privacy_check_iv).performClick()
        login.findViewById<View>(R.id.sb_next).performClick()
        // peek leaves the recorded start in place. The getter on the next line then takes it off
        // the queue.
        TestApp.waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        return shadowOf(login).nextStartedActivityForResult.intent
    }

    private fun enterCode(screen: LoginCodeActivity, code: String) {
        screen.findViewById<EditText>(R.id.code_et).setText(code)
        screen.findViewById<View>(R.id.code_login_btn).performClick()
    }

    @Test
    fun smsLoginSignsTheUserInAndReturnsToMain() {
        // The main screen starts first so that its practice tab is already showing the empty guest
        // nickname before the login.
        val main = TestApp.launch(MainActivity::class.java)
        main.findViewById<BottomBar>(R.id.bottombar).getChildAt(1).performClick()
        TestApp.waitUntil { true }
        val practice = main.supportFragmentManager.fragments.filterIsInstance<PractiseCalligraphyMainFragment>().single()
        TestApp.waitUntil { practice.viewModel.pageData.value != null }
        assertEquals("", practice.viewModel.pageData.value!!.nickName)
        val login = TestApp.launch(LoginActivity::class.java, Intent().putExtra("needClearOtherActivity", true))
        val phone = "13912345678"
        // The code screen gets exactly the intent the login screen requested, which keeps the
        // phone number and the other extras.
        val codeScreen = TestApp.launch(LoginCodeActivity::class.java, requestCode(login, phone))
        // Sending the code starts a countdown on the login screen's Next button.
        assertEquals("60秒后可重新获取", login.findViewById<TextView>(R.id.sb_next).text)

        // The code is read back from the server, which keeps the last code it sent to each number.
        enterCode(codeScreen, TestApp.server.lastSmsCode(phone)!!)
        TestApp.waitUntil { codeScreen.isFinishing }
        val app = AppLike.getInstance()
        assertFalse(app.isGuest())
        assertEquals("用户5678", app.getUserName())
        assertEquals(1, EventBus.getDefault().getStickyEvent(LoginNotify::class.java).type)
        // Both the login screen and the code screen finish, and the code screen starts
        // MainActivity.
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(codeScreen).nextStartedActivity.component!!.className)
        // The practice tab, created before the login, must pick up the new nickname by itself.
        TestApp.waitUntil { practice.viewModel.pageData.value!!.nickName == "用户5678" }
    }

    @Test
    fun wrongCodeShowsTheServersErrorOnTheCodeScreen() {
        val login = TestApp.launch(LoginActivity::class.java)
        val codeScreen = TestApp.launch(LoginCodeActivity::class.java, requestCode(login, "13987654321"))
        val code = TestApp.server.lastSmsCode("13987654321")!!
        // Picks whichever of the two codes differs from the real one, so the code entered is
        // always wrong.
        enterCode(codeScreen, if (code == "0000") "1111" else "0000")
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(codeScreen.isFinishing)
        assertTrue(AppLike.getInstance().isGuest())

        // After the wait, another code may be asked for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", login.findViewById<TextView>(R.id.sb_next).text)
        assertTrue(codeScreen.findViewById<View>(R.id.code_resend_tv).isEnabled)
    }
}
