package com.belvatia.activity.event.notify

/**
 * The sign-in state changed: type 1 signed in, 2 signed out. Posted sticky on EventBus, so a
 * screen that registers later still hears the latest one.
 */
class LoginNotify(val type: Int)
