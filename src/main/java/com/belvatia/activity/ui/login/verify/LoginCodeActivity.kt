/*
 * Runs the code step of the SMS login. onCreate wires the field, buttons and resend countdown.
 * login exchanges the code for a session and then decides which screens remain. resend asks for a
 * new code. The countdown arrives as VerifyCodeTimer events on the main thread, from EventBus
 * registration in onCreate until unregistration in onDestroy.
 */
package com.belvatia.activity.ui.login.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.belvatia.activity.RxUtils
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.event.notify.LoginNotify
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.track.EventTracker
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.ActivityStack
import com.belvatia.activity.utils.VerifyCodeTimer
import com.belvatia.xxb.literacy.R
import kotlinx.android.synthetic.main.activity_login_code.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The code step of the login: the code texted to the phone signs the user in. The session is
 * stored, LoginNotify is posted and the main screen comes back (or, without needClearOther, the
 * screen that asked for the login).
 */
class LoginCodeActivity : BaseActivity() {

    /**
     * Read on first use. A missing extra becomes "", which is what both login and resend then
     * send.
     */
    private val phone by lazy { intent.getStringExtra(EXTRA_PHONE) ?: "" }

    override fun provideLayout() = R.layout.activity_login_code

    override fun enableToolbar() = false

    override fun needPreLogin() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored country code is prefixed with "+", so code 86 gives "+86 " followed by the
        // phone.
        code_phone_tv.text = getString(R.string.login_code_sent_to, "+${AppPrefStore.getDefaultCountryCode()} $phone")
        // INVISIBLE rather than GONE, so on the first login the header keeps its layout with the
        // back arrow's space left empty.
        code_back_iv.visibility = if (intent.getBooleanExtra(EXTRA_INITIAL, false)) View.INVISIBLE else View.VISIBLE
        code_back_iv.setOnClickListener { onClickBack() }
        code_skip_tv.visibility = if (intent.getBooleanExtra(EXTRA_SKIP, false)) View.VISIBLE else View.GONE
        code_skip_tv.setOnClickListener {
            // Skipping opens the main screen without a session, and only this screen is finished.
            MainActivity.start(this)
            finish()
        }
        code_login_btn.isEnabled = false
        code_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any non-blank text enables the button, so a code of spaces only keeps it
                // disabled.
                code_login_btn.isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The code is trimmed, so stray spaces around the digits don't reach the server.
        code_login_btn.setOnClickListener { login(code_et.text.toString().trim()) }
        code_resend_tv.setOnClickListener { resend() }
        // Registered before the timer starts, so the first countdown event is not missed.
        EventBus.getDefault().register(this)
        // The code was just sent: the wait before another one starts now.
        VerifyCodeTimer.getInstance().start()
    }

    private fun login(code: String) {
        // Both outcomes call hideLoading first thing when the request returns.
        showLoading(false)
        RxUtils.scopeOf(this).launch {
            val resource = UserRepository.instance.loginBySms(phone, code)
            hideLoading()
            val user = resource.value?.data
            // No user in the result means failure. The exception's message, which may be null, is
            // toasted and the screen stays open so the user can retry.
            if (user == null) {
                toast(resource.exception?.msg)
                return@launch
            }
            // Both extras fall back to -1 when absent, matching the -1 that launch stores for a
            // null loginType.
            EventTracker.track("a_login_success", JSONObject().apply {
                put("from_type", intent.getIntExtra(EXTRA_FROM_TYPE, -1))
                put("login_type", intent.getIntExtra(EXTRA_LOGIN_TYPE, -1))
            })
            // Posted sticky, so subscribers that register after this screen has closed still
            // receive it.
            EventBus.getDefault().postSticky(LoginNotify(1))
            // Set before finish, so the phone screen's LoginPresenter.onActivityResult sees
            // RESULT_OK and closes too.
            setResult(Activity.RESULT_OK)
            // The default true restarts at the main screen and finishes every other activity. With
            // false, only this screen and the phone screen close, which leaves the screen that
            // asked for the login on top.
            if (intent.getBooleanExtra(EXTRA_CLEAR_OTHER, true)) {
                MainActivity.start(this@LoginCodeActivity)
                ActivityStack.getInstance().finishAllExcept(MainActivity::class.java)
            }
            finish()
        }
    }

    private fun resend() {
        // Disabled while the request is pending. On failure it is enabled again here; on success
        // the timer events take over.
        code_resend_tv.isEnabled = false
        UserRepository.instance.sendSmsCode(phone).bindLifecycle(this).subscribe({
            if (it.code == 0) {
                VerifyCodeTimer.getInstance().start()
            } else {
                toast(it.msg)
                code_resend_tv.isEnabled = true
            }
        }, {
            toast("验证码发送失败，请检查网络")
            code_resend_tv.isEnabled = true
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimerNotify(notify: VerifyCodeTimer.TimerNotify) {
        // A tick with finished false and, say, 42 remaining seconds keeps the link disabled and
        // shows the wait text with 42. The final tick enables it and shows the retry text.
        code_resend_tv.isEnabled = notify.finished
        code_resend_tv.text = if (notify.finished) getString(R.string.login_code_retry)
        else getString(R.string.launch_code_can_retry_after, notify.remainingSeconds)
    }

    override fun onDestroy() {
        // Unregistered before super, so no timer event arrives after the views are gone.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Also matched by LoginPresenter.onActivityResult, so both screens must keep this same
         * constant.
         */
        const val REQUEST_CODE = 0x10C0
        private const val EXTRA_PHONE = "phone"
        private const val EXTRA_LOGIN_TYPE = "loginType"
        private const val EXTRA_INITIAL = "init"
        private const val EXTRA_SKIP = "needSkip"
        private const val EXTRA_FROM_TYPE = "fromType"
        private const val EXTRA_CLEAR_OTHER = "needClearOther"

        /**
         * Opened for a result: RESULT_OK once the user signed in. goChooseEdition has no screen to
         * lead to here: the book is chosen in the tabs.
         */
        fun launch(activity: Activity, phone: String, loginType: Int?, isInitialLogin: Boolean, needSkip: Boolean,
                   fromType: Int, goChooseEdition: Boolean, needClearOther: Boolean) {
            // A null loginType is stored as -1. All other values go in as given, and the result
            // returns to the calling activity under REQUEST_CODE.
            activity.startActivityForResult(Intent(activity, LoginCodeActivity::class.java)
                .putExtra(EXTRA_PHONE, phone).putExtra(EXTRA_LOGIN_TYPE, loginType ?: -1)
                .putExtra(EXTRA_INITIAL, isInitialLogin).putExtra(EXTRA_SKIP, needSkip).putExtra(EXTRA_FROM_TYPE, fromType)
                .putExtra(EXTRA_CLEAR_OTHER, needClearOther), REQUEST_CODE)
        }
    }
}
