/*
 * Defines where request credentials come from: a token pair plus user id, name and device id.
 * DEFAULT reads them from the shared token generator, the app session and device info.
 */
package com.belvatia.activity.http.auth

import com.belvatia.activity.AppLike
import com.belvatia.activity.utils.DeviceInfo

interface AuthProvider {

    fun createToken(): TokenGenerator.TokenPair

    fun getUserId(): String

    fun getUserName(): String

    fun getDeviceId(): String

    companion object {

        val DEFAULT: AuthProvider = object : AuthProvider {

            // The first call creates the shared generator.
            override fun createToken() = TokenGenerator.instance.createToken()

            override fun getUserId(): String = AppLike.getInstance().session().uid

            override fun getUserName(): String = AppLike.getInstance().getUserName()

            override fun getDeviceId(): String = DeviceInfo.getDeviceId()
        }
    }
}
