/*
 * Sends launch and splash telemetry and supplies splash ad data through one lazily created shared
 * instance. postUserLaunch reads the cached account and stored subject editions before posting a
 * launch log. reportSplashLaunch may first resolve the city through location, then postSplashInfo
 * collects device facts and uploads them. loadSplashInfo feeds a lifecycle-bound stream into
 * success or error callbacks. Every upload subscribes with empty handlers, so callers receive no
 * result or failure.
 */
package com.belvatia.activity.http.repository

import android.os.Build
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.AppLike
import com.belvatia.activity.LocationHelper
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.channel.ChannelInfo
import com.belvatia.activity.data.db.AccountUtils
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.store.AppPrefStore
import com.belvatia.activity.utils.DeviceInfo
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.web.api.LaunchLogApi
import io.reactivex.Observable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LaunchRepository : BaseRepository<LaunchLogApi>() {
    companion object {
        val instance: LaunchRepository by lazy { LaunchRepository() }
    }

    /**
     * Requests the account with an empty callback, so nothing is sent from here.
     */
    fun postUmengStatistics() {
        AccountUtils.instance.account { }
    }

    fun postUserLaunch() {
        AccountUtils.instance.account {
            it?.let { user ->
                val isRegistered = 1
                val isVip = if (user.isVip) 1 else 0
                val grade = user.gradeInt
                // Each edition comes from preferences keyed by the subject name string.
                val chinese = AppPrefStore.getSubjectEdition("语文")
                val math = AppPrefStore.getSubjectEdition("数学")
                val english = AppPrefStore.getSubjectEdition("英语")
                // A missing city is sent as a fixed placeholder string instead of null.
                val city = user.city ?: "未知"
                val appVersion = AppLike.getInstance().getAppVersion()
                api.postLaunchLog(isRegistered, isVip, grade, chinese, math, english, city, appVersion ?: "UnKnown")
                        .applySchedulers()
                        .subscribe({ }, { })
            }
        }
    }

    fun refreshSplashAdFromRemote() {
        GlobalScope.launch {
        }
    }

    fun reportSplashLaunch(login: Boolean) {
        // Location is tried only above API 28 on devices whose manufacturer does not contain
        // "samsung", ignoring case. Other devices post at once with no city.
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
                helper.startLocation(AppLike.getInstance())
                // Returning leaves the post to the listener. The fallback below runs only when the
                // device check fails or location setup throws.
                return
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        postSplashInfo(login, null)
    }

    private fun postSplashInfo(login: Boolean, city: String?) {
        val deviceId = DeviceInfo.getDeviceId()
        val system = "Android ${Build.VERSION.SDK_INT}"
        // If Wi-Fi is enabled, "Wifi" is sent; otherwise the mobile data state string is sent.
        val network = if (NetworkUtils.isWifiEnabled(AppLike.getInstance())) "Wifi" else
            NetworkUtils.getMobileDataState(AppLike.getInstance())
        val model = DeviceInfo.getDeviceConfigString()
        val series = ChannelInfo.getSeriesName()
        api.postAppLaunchRecord(
                series,
                deviceId,
                model,
                system,
                network,
                DeviceInfo.getBatteryLevel(),
                DeviceInfo.getBatteryCharge(),
                "",
                ""
        ).applySchedulers()
                .subscribe({ }, { })
    }

    fun loadSplashInfo(lifecycleOwner: LifecycleOwner, success: (path: String, url: String, contentID: String, contentDetailId: String, params: String?) -> Unit, error: () -> Unit) {
        Observable.just(true)
                .flatMap {
                    // available is false here, so every emission reaches error() in the subscriber
                    // below.
                    val info = SplashAdInfo(false, "", "", "", "", null)
                    Observable.just(info)
                }
                .bindLifecycle(lifecycleOwner)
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
