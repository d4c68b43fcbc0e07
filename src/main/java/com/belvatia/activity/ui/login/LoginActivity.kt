/*
 * Phone-number login screen: it collects a number, requires the privacy checkbox to be ticked, and
 * asks LoginPresenter for a verification code. The presenter calls back through the LoginView
 * methods here, and goToVerifyCode hands the number to LoginCodeActivity. The next button is
 * enabled only when canGetCode is true and the number is valid. canGetCode is cleared on handoff
 * and restored by VerifyCodeTimer notifications arriving over EventBus, which also relabel the
 * button with the countdown. Back presses go through showGiveUpDialogIfNeeded, which decides
 * allowExit before onBackPressed may finish.
 */
package com.belvatia.activity.ui.login

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View

import com.belvatia.activity.AppLike
import com.belvatia.activity.RxUtils
import com.belvatia.activity.track.EventTracker
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.browser.BrowserActivity
import com.belvatia.activity.ui.login.verify.LoginCodeActivity
import com.belvatia.activity.ui.main.MainActivity
import com.belvatia.activity.utils.LinkTouchMovement
import com.belvatia.activity.utils.VerifyCodeTimer
import com.belvatia.activity.utils.keyboard.KeyboardUtils
import com.belvatia.activity.web.WebUrls
import com.belvatia.activity.widget.dialog.ConfirmDialog
import com.belvatia.xxb.literacy.R

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LoginActivity : BaseActivity(), LoginView {
    /**
     * Created at the end of onCreate and nullable, so presenter calls made before then are
     * skipped.
     */
    private var presenter: LoginPresenter? = null
    /**
     * When true, a back press shows the give-up dialog instead of leaving directly.
     */
    private var showCloseDialog = false
    /**
     * Only forwarded to LoginCodeActivity in goToVerifyCode.
     */
    private var goChooseEdition = false
    /**
     * Read by the dialog's confirm button to decide whether MainActivity is opened on give-up.
     */
    private var isGoToMainActivity = false
    /**
     * When true, onBackPressed starts MainActivity before finishing.
     */
    private var onClickBackToMain = false

    /**
     * 可以点击获取验证码
     */
    private var canGetCode = true

    /**
     * Gates onBackPressed; false while showCloseDialog is set, until the dialog's confirm button
     * or the no-dialog path sets it back to true.
     */
    private var allowExit = true

    companion object {
        /**
         * Does nothing for a null context. onCreate reads four of these extras by the same key
         * strings, so a renamed key must change in both places.
         */
        fun launch(
            context: Context?,
            initialLogin: Boolean = false,
            showCloseDialog: Boolean = true,
            goChooseEdition: Boolean = false,
            isGoToMainActivity: Boolean = false, // 是否是跳转至MainActivity
            onClickBackToMain: Boolean = false, // 是否是点击返回跳转至MainActivity
            needShowSkipText: Boolean = false, // 是否需要显示跳过文案
            fromType: Int = -1,
            needClearOtherActivity: Boolean = true
        ) {
            context ?: return
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("init", initialLogin)
            intent.putExtra("showCloseDialog", showCloseDialog)
            intent.putExtra("goChooseEdition", goChooseEdition)
            intent.putExtra("needShowSkipText", needShowSkipText)
            intent.putExtra("isGoToMainActivity", isGoToMainActivity)
            intent.putExtra("onClickBackToMain", onClickBackToMain)
            intent.putExtra("needClearOtherActivity", needClearOtherActivity)
            intent.putExtra("fromType", fromType)
            // Starting an activity from a non-activity context needs a new task, so an Application
            // context gets this flag.
            if (context is Application) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("登录页")
        // Starts disabled until the text watcher or fillPhone validates a number.
        setNextButtonEnabled(false)
        // ClickableSpan taps are dispatched through the view's movement method, so the agreement
        // links below respond only with one set.
        login_privacy_desc_tv.movementMethod = LinkTouchMovement()
        if (AppPrefStore.isLaunchPrivacyAlerted) {
            login_privacy_check_iv.visibility = View.GONE
            // Offsets are hard-coded character indexes: the five-character prefix puts the first
            // bracketed title at 5 to 11, the second at 11 to 17 and the eight-character third at
            // 17 to 25; editing the text means recounting them.
            login_privacy_desc_tv.text = "登录即同意《用户协议》《隐私政策》《儿童隐私政策》".toSpannable().apply {
                setSpan(ActionClickableSpan { BrowserActivity.start(this@LoginActivity, WebUrls.licenseUrl(), null) }, 5, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ActionClickableSpan { BrowserActivity.start(this@LoginActivity, WebUrls.confidentialityUrl(), null) }, 11, 17, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ActionClickableSpan { BrowserActivity.start(this@LoginActivity, WebUrls.childrenPrivacyAgreementUrl(), null) }, 17, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        } else {
            // Same layout with a seven-character prefix, shifting the spans to 7 to 13, 13 to 19
            // and 19 to 27.
            login_privacy_desc_tv.text = "我已阅读并同意《用户协议》《隐私政策》《儿童隐私政策》".toSpannable().apply {
                setSpan(ActionClickableSpan { BrowserActivity.start(this@LoginActivity, WebUrls.licenseUrl(), null) }, 7, 13, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ActionClickableSpan { BrowserActivity.start(this@LoginActivity, WebUrls.confidentialityUrl(), null) }, 13, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(ActionClickableSpan { BrowserActivity.start(this@LoginActivity, WebUrls.childrenPrivacyAgreementUrl(), null) }, 19, 27, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            // Without the earlier launch alert the user must tick the box themselves before
            // requesting a code.
            login_privacy_check_iv.isChecked = false
        }
        // Tapping anywhere on the row toggles the checkbox through performClick, which also runs
        // the listener below.
        ll_contract.setOnClickListener { login_privacy_check_iv.performClick() }
        login_privacy_check_iv.setOnClickListener {
            // The warning shown by checkPrivacyChecked is hidden once the box becomes ticked.
            if (login_privacy_check_iv.isChecked) {
                toast_iv.visibility = View.GONE
            }
        }

        // 关闭页面
        iv_back.setOnClickListener {
            onClickBack()
        }
        // 跳过登录
        skip_tv?.setOnClickListener {
            skipLogin()
        }

        sb_next.setOnClickListener {
            if (!checkPrivacyChecked()) {
                return@setOnClickListener
            }
            // 获取验证码
            presenter?.requestVerifyCode(et_phone.editableText.toString())
        }

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateNextButtonState()

                // Emptying the field also clears the stored default phone.
                if (s?.toString()?.length == 0)
                    AppPrefStore.setDefaultPhone("")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_phone.setShowClearButton(true)

        // Each flag falls back to false when the extra is absent, even though launch defaults
        // showCloseDialog to true.
        showCloseDialog = intent?.getBooleanExtra("showCloseDialog", false) ?: false
        goChooseEdition = intent?.getBooleanExtra("goChooseEdition", false) ?: false
        isGoToMainActivity = intent?.getBooleanExtra("isGoToMainActivity", false) ?: false
        onClickBackToMain = intent?.getBooleanExtra("onClickBackToMain", false) ?: false

        EventTracker.track("a_page_phone_login_s1")
        JSONObject().apply {
            put("login_page_type", 2)
        }.let {
            EventTracker.track("a_page_login_page", it)
        }

        subTitle.text = resources.getText(R.string.new_ui_login_subtitle)
        subTitle.setCompoundDrawables(null, null, null, null)

        if (showCloseDialog) {
            allowExit = false
        }
        // Replaces the subtitle text set just above.
        if (AppLike.getInstance().isTioLogin()){
            subTitle.text = getString(R.string.login_tio)
        }
        KeyboardUtils.show(et_phone)

        // Built after the listeners and flags above are set, so view callbacks from the presenter
        // find them in place.
        presenter = LoginPresenter(this, this)
        presenter?.start()

        // Needed for onTimerNotify; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onBackPressed() {
        // Runs first because it sets allowExit: true with no dialog, otherwise unchanged, leaving
        // the finish to the dialog's confirm button.
        showGiveUpDialogIfNeeded()
        if (allowExit){
            if (onClickBackToMain) {
                MainActivity.start(this)
            }
            finish()
            // Slide-out exit animation replacing the default transition.
            overridePendingTransition(0, R.anim.push_bottom_out)
        }
    }

    override fun onClickBack() {
        onBackPressed()
    }

    private fun checkPrivacyChecked(): Boolean {
        // Returns false, hides the keyboard and shows the warning when unticked; true otherwise.
        return if (!login_privacy_check_iv.isChecked) {
            KeyboardUtils.hide(et_phone)
            toast_iv.visibility = View.VISIBLE
            false
        } else true
    }

    /**
     * Opens MainActivity without finishing this activity.
     */
    private fun skipLogin() {
        JSONObject().apply {
            put("type", 2)
        }.let {
            EventTracker.track("a_click_login_page_skip", it)
        }
        MainActivity.start(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.onActivityResult(requestCode, resultCode, data)
    }

    private fun showGetCodeText(){
        sb_next?.text = "获取验证码"
    }
    /**
     * 更新下一步按钮状态
     */
    private fun updateNextButtonState() {
        // A valid number still leaves the button disabled during a countdown (canGetCode false);
        // the second argument is true only when the country label reads exactly "+86", and a null
        // text gives false.
        setNextButtonEnabled(canGetCode && (et_phone?.text?.let { RxUtils.isPhoneValid(it, countryCode.text == "+86") } ?: false))
    }

    /**
     * 显示倒数时间完成才能重新发送验证码
     */
    private fun showRetryCountdown(remaining: Int) {
        sb_next?.text = getString(R.string.launch_code_can_retry_after, remaining)
    }

    private fun showGiveUpDialogIfNeeded() {
        if (showCloseDialog) {
            // Confirm allows exit; the left button does nothing in its listener.
            val confirmDialog = ConfirmDialog(this).apply {
                setTitle(resources.getString(R.string.give_up_login_title))
                setContent(resources.getString(R.string.give_up_login_content))
                setRightButton(resources.getString(R.string.confirm_give_up), View.OnClickListener {
                    EventTracker.track("a_click_login_intercept_dialog_confirm_s1")
                    // With isGoToMainActivity set, an empty user name just finishes, otherwise
                    // MainActivity is started; the activity finishes in every confirm path.
                    allowExit = true
                    if (isGoToMainActivity) {
                        if (AppLike.getInstance().getUserName().isEmpty())
                            finish()
                        else
                            MainActivity.start(this@LoginActivity)
                    }
                    finish()
                })
                setLeftButton(resources.getString(R.string.let_me_think_again), View.OnClickListener { })
            }
            confirmDialog.show()
            KeyboardUtils.hide(et_phone)
            EventTracker.track("a_login_intercept_dialog_show_s1")
        }else{
            allowExit = true
        }
    }

    override fun enableToolbar(): Boolean = false

    /**
     * Runs the given action on tap and draws its text dark, bold and without underline.
     */
    class ActionClickableSpan(private val listener: () -> Unit) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.parseColor("#2B333A")
            ds.isUnderlineText = false
            ds.isFakeBoldText = true
        }
    }

    override fun needPreLogin(): Boolean = false

    override fun showCountryCode(code: String) {
        // The plus sign is prepended, so code "86" yields the "+86" that updateNextButtonState
        // compares against.
        countryCode.text = "+$code"
    }

    private fun setNextButtonEnabled(enabled: Boolean) {
        sb_next?.let {
            // Background colour and enabled state always change together.
            it.setBackgroundColor(it.resources.getColor(if (enabled) R.color.blue_3b else R.color.gray_D5))
            it.isEnabled = enabled
        }
    }

    override fun provideLayout(): Int = R.layout.activity_login

    override fun setBackAndSkipVisibility(hideBack: Boolean, showSkip: Boolean) {
        // INVISIBLE keeps the back icon's space in the layout; the skip text uses GONE and takes
        // none.
        iv_back?.visibility = if (hideBack) View.INVISIBLE else View.VISIBLE
        skip_tv?.visibility = if (showSkip) View.VISIBLE else View.GONE
    }

    override fun goToVerifyCode(
        isInitialLogin: Boolean,
        loginType: Int?,
        needSkip: Boolean,
        needClearOther: Boolean,
        fromType: Int
    ) {
        // The number is saved as the default and the running timer stopped before the code screen
        // opens.
        val phone = et_phone?.editableText.toString()
        AppPrefStore.setDefaultPhone(phone)
        VerifyCodeTimer.getInstance().stop()
        LoginCodeActivity.launch(
            this,
            phone,
            loginType,
            isInitialLogin,
            needSkip,
            fromType,
            goChooseEdition,
            needClearOther
        )
        // The button is not refreshed here, so it keeps its current look until the next text
        // change or timer notification recomputes it.
        canGetCode = false
    }

    override fun fillPhone(phone: String) {
        et_phone?.setText(phone)
        // Places the cursor after the filled number.
        et_phone?.setSelection(phone.length)
        // The same check as the text watcher's, which setText has already fired.
        updateNextButtonState()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        KeyboardUtils.hide(et_phone)
    }

    /**
     * Delivered on the main thread. For example, finished false with remainingSeconds 42 sets
     * canGetCode false, disables the button and shows the retry text with 42; finished true
     * re-enables it for a valid number and restores the label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimerNotify(notify: VerifyCodeTimer.TimerNotify) {
        canGetCode = notify.finished
        updateNextButtonState()

        if (notify.finished) {
            showGetCodeText()
        } else {
            showRetryCountdown(notify.remainingSeconds)
        }
    }
}
