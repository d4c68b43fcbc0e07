package com.belvatia.activity.http.repository

import android.os.Build
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.LocationHelper
import com.belvatia.activity.bindTransform
import com.belvatia.activity.channel.ChannelInfo
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.utils.DeviceUtils
import com.belvatia.activity.utils.EditionUtils
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.web.api.LaunchLogApi
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LaunchRepository : BaseRepository<LaunchLogApi>() {
    companion object {
        val instance: LaunchRepository by lazy { LaunchRepository() }
    }

    fun postUmengStatistics() {
        AccountUtils.instance.accout { }
    }

    fun postUserLaunch() {
        AccountUtils.instance.accout {
            it?.let { user ->
                val uid = 1
                val isVip = if (user.isVip) 1 else 0
                val grade = user.gradeInt
                val chinese = EditionUtils.getChineseEditionInt(user.chineseVersion)
                val math = EditionUtils.getMathEditionInt(user.mathVersion)
                val english = EditionUtils.getEnglishEditionInt(user.englishVersion)
                // "未知" is sent when the profile has no city.
                val city = user.city ?: "未知"
                val app_version = AppLike.getAppInfo().getAppVersion()
                api().postLaunchLog(uid, isVip, grade, chinese, math, english, city, app_version ?: "UnKnown")
                        .bindTransform()
                        .bindTransform(true)
                        .subscribe({ }, { })
            }
        }
    }

    fun refreshSplashAdFromRemote() {
        GlobalScope.launch {
        }
    }

    fun reportSplashLaunch(login: Boolean) {
        // Location is looked up only above SDK 28 and never when the manufacturer contains
        // "samsung", case-insensitive. Everything else posts at once without a city.
        if (Build.VERSION.SDK_INT > 28 && !Build.MANUFACTURER.contains("samsung", true)) {
            try {
                val helper = LocationHelper()
                helper.setLocationListener(object : LocationHelper.LocationListener {
                    override fun onLocationComplete(isSuccess: Boolean, city: String?, province: String?, district: String?) {
                        if (isSuccess) {
                            postSplashInfo(login, city)
                        } else {
                            postSplashInfo(login, null)
                        }
                    }
                })
                helper.setOptions(AppLike.getApp())
                // The listener sends the one report. Falling through would post a second record
                // without a city.
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        postSplashInfo(login, null)
    }

    private fun postSplashInfo(login: Boolean, city: String?) {
        // Logged-out launches send an empty user id rather than null.
        val userId = if (login) AppLike.getAppInfo().getUserId() else null
        val version = AppLike.getAppInfo().getAppVersion() ?: "UnKnown"
        val deviceId = AppLike.getAppInfo().getDeviceId() ?: "UnKnown"
        val system = "Android ${Build.VERSION.SDK_INT}"
        // When Wifi is enabled, "Wifi" is sent even if mobile data is also on.
        val network = if (NetworkUtils.isWifiEnabled(AppLike.getApp())) "Wifi" else
            NetworkUtils.getMobileDataState(AppLike.getApp())
        val model = DeviceUtils.getDeviceConfigString()
        // Sent as 1 for tablets and 0 otherwise.
        val screen = if (DeviceUtils.isPad()) 1 else 0
        val series = ChannelInfo.getSeriesNameSuspend()
        api().postAppLaunchRecord(
                version,
                userId ?: "",
                deviceId,
                system,
                network,
                model,
                screen,
                city,
                series
        ).bindTransform()
                .bindTransform(true)
                .subscribe({ }, { })
    }

    /**
     * Exactly one of success or error runs, and a stream failure also maps to error.
     */
    fun loadSplashInfo(lifecycleOwner: LifecycleOwner, success: (path: String, url: String, contentID: String, contentDetailId: String, params: String?) -> Unit, error: () -> Unit) {
        Observable.just(true)
                .flatMap {
                    // available is false, so every subscriber reaches error() and never success.
                    val info = SplashAdInfo(false, "", "", "", "", null)
                    Observable.just(info)
                }
                .bindTransform(lifecycleOwner)
                .subscribe({ info ->
                    if (info.available) {
                        success(info.path, info.url, info.contentID, info.contentDetailId, info.params)
                    } else {
                        error()
                    }
                }, {
                    error()
                })
    }

    @Keep
    data class SplashAdInfo(var available: Boolean, var path: String, var url: String, var contentID: String, var contentDetailId: String, var params: String?) : BaseBean()
}
