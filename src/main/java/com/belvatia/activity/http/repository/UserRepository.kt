package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.RxUtils
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.mine.UserInfoBean
import com.belvatia.activity.web.api.CommonApi
import com.belvatia.activity.web.api.UserApi
import io.reactivex.Observable
import kotlinx.coroutines.launch

/**
 * Sign-in by SMS code and the signed-in user's info; every user the server answers is stored as
 * AppLike's session.
 */
class UserRepository private constructor() : BaseRepository<UserApi>() {

    private val commonApi by lazy { createService(CommonApi::class.java) }

    /** Asks the server to text a sign-in code to the phone. */
    fun sendSmsCode(phone: String): Observable<BaseBean> = commonApi.sendChuanglanSms(phone, null, 0)

    suspend fun loginBySms(phone: String, code: String): Resource<UserInfoBean> =
        request { api.loginBySms(phone, code) }.also { it.value?.let { bean -> save(bean.data) } }

    /** The signed-in user's info (member flag included) from the server into the session. */
    suspend fun fetchUserInfo(): Resource<UserInfoBean> =
        request { api.getUserInfo() }.also { it.value?.let { bean -> save(bean.data) } }

    /** fetchUserInfo for as long as the owner lives, without waiting for it. */
    fun syncUserInfo(owner: LifecycleOwner) {
        RxUtils.scopeOf(owner).launch { fetchUserInfo() }
    }

    private fun save(user: UserInfoBean.Data) {
        AppLike.getInstance().saveUser(user.uid, user.nickname, user.avatar, user.isVip, user.grade)
    }

    companion object {
        val instance by lazy { UserRepository() }
    }
}
