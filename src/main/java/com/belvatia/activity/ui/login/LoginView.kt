/*
 * The phone step's screen: the country code, the stored phone, the back and skip buttons, and the
 * jump to the code step.
 */
package com.belvatia.activity.ui.login

import com.belvatia.activity.ui.base.BaseView

interface LoginView : BaseView {

    /** The country calling code without "+", e.g. "86". */
    fun showCountryCode(code: String)

    /**
     * hideBack is true on the first login, and showSkip shows the way past the login.
     */
    fun setBackAndSkipVisibility(hideBack: Boolean, showSkip: Boolean)

    /** The SMS code was sent: on to the code screen. */
    fun goToVerifyCode(isInitialLogin: Boolean, loginType: Int?, needSkip: Boolean, needClearOther: Boolean, fromType: Int)

    fun fillPhone(phone: String)
}
