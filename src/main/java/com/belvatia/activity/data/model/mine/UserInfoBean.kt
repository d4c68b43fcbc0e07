/*
 * Gson model of the user answer, with its fields inside data; nickname and avatar may come back
 * null, and the is_vip key fills isVip.
 */
package com.belvatia.activity.data.model.mine

import com.belvatia.activity.data.model.BaseBean
import com.google.gson.annotations.SerializedName

/**
 * A user as the server answers it on sign-in and for user info; grade 0 when none was chosen.
 */
class UserInfoBean(val data: Data) : BaseBean() {

    data class Data(
        val uid: String,
        val nickname: String?,
        val avatar: String?,
        @SerializedName("is_vip")
        val isVip: Boolean,
        val grade: Int
    )
}
