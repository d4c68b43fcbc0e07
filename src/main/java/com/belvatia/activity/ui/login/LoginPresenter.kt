/*
 * Runs the phone-number step of the SMS login. Launch extras are read once when the presenter is
 * built, and start fills the screen from the stored defaults. A successful code request moves on
 * to the code screen with the same extras. When that screen reports RESULT_OK through
 * onActivityResult, this activity closes as well.
 */
package com.belvatia.activity.ui.login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.ui.base.BasePresenter
import com.belvatia.activity.ui.login.verify.LoginCodeActivity

/**
 * The phone step of the login: the launch extras, the stored phone and country code, and the SMS
 * code request.
 */
class LoginPresenter(private val activity: FragmentActivity, private val view: LoginView) : BasePresenter {

    /**
     * The extras are read once, at construction. "init" and "needShowSkipText" default to false,
     * "needClearOtherActivity" defaults to true, and a missing "fromType" becomes -1.
     */
    private val initialLogin = activity.intent.getBooleanExtra("init", false)
    private val needShowSkip = activity.intent.getBooleanExtra("needShowSkipText", false)
    private val needClearOther = activity.intent.getBooleanExtra("needClearOtherActivity", true)
    private val fromType = activity.intent.getIntExtra("fromType", -1)

    override fun start() {
        view.showCountryCode(AppPrefStore.getDefaultCountryCode())
        // Only a non-empty stored phone is filled in, so the field keeps its hint when there is
        // none.
        AppPrefStore.getDefaultPhone().takeIf { it.isNotEmpty() }?.let { view.fillPhone(it) }
        // The first login of a fresh start can't be left with back.
        view.setBackAndSkipVisibility(initialLogin, needShowSkip)
    }

    fun requestVerifyCode(phone: String) {
        // The overlay is hidden again on both outcomes before anything else happens.
        view.showLoading()
        UserRepository.instance.sendSmsCode(phone).bindLifecycle(activity).subscribe({
            view.hideLoading()
            // Only code 0 counts as sent. Any other code shows the server's message and keeps the
            // user here. loginType is passed as null, which the code screen stores as -1.
            if (it.code == 0) view.goToVerifyCode(initialLogin, null, needShowSkip, needClearOther, fromType)
            else view.toast(it.msg)
        }, {
            view.hideLoading()
            view.toast("验证码发送失败，请检查网络")
        })
    }

    /** Signed in on the code screen: this screen closes too. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code and RESULT_OK must both match, so any other returning screen leaves
        // this one open.
        if (requestCode == LoginCodeActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) activity.finish()
    }
}
