/*
 * Builds an Account from AppLike's stored session and hands it to a callback.
 */
package com.belvatia.activity.data.db

import com.belvatia.activity.AppLike

/**
 * The signed-in user's account, read from the session AppLike keeps.
 */
class AccountUtils private constructor() {

    /** The account: vip flag, grade (-1 when unset) and city (unknown here, so null). */
    class Account(val isVip: Boolean, val gradeInt: Int, val city: String?)

    /** Hands the signed-in user's account to the callback, or null for a guest. */
    fun account(callback: (Account?) -> Unit) {
        val app = AppLike.getInstance()
        /**
         * The callback runs synchronously on the caller's thread before account returns; a guest
         * gets null, never an Account.
         */
        callback(if (app.isGuest()) null else Account(app.isVip(), app.getUserGrade(), null))
    }

    companion object {
        val instance by lazy { AccountUtils() }
    }
}
