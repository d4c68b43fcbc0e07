/*
 * Holds the main screen's data loads. checkUserStatus refreshes the signed-in user's info on the
 * server side, and its result lands in the session rather than in this class. loadConfig posts the
 * common settings into config. The coroutine ends with viewModelScope, and the Rx subscription
 * ends in onCleared.
 */
package com.belvatia.activity.ui.main

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvatia.activity.AppLike
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.model.common.CommonConfigBean
import com.belvatia.activity.http.repository.BaseRepository
import com.belvatia.activity.http.repository.UserRepository
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.AppLogger
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.web.api.CommonApi
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.launch

/**
 * The main screen's data: the signed-in user's state from the server and the app's common settings.
 */
class MainViewModel(private val context: Context) : BaseViewModel() {

    /** The app's common settings (daily free times, dictionary version), once loaded. */
    val config = MutableLiveData<CommonConfigBean.Data>()

    /**
     * Holds the loadConfig subscriptions so onCleared can drop any that are still running.
     */
    private val disposables = CompositeDisposable()

    /**
     * A signed-in user's info, member flag included, is fetched into AppLike's session; a guest
     * stays a guest, and without a network the session stays as stored.
     */
    fun checkUserStatus() {
        // A guest or an offline device returns before any request is made, so neither case ever
        // reaches the server.
        if (AppLike.getInstance().isGuest() || !NetworkUtils.isNetworkConnected(context)) return
        // Cancelled automatically when the view model is cleared.
        viewModelScope.launch {
            val resource = UserRepository.instance.fetchUserInfo()
            // Failure is only logged. Nothing reaches the screen, and the session keeps its
            // previous values.
            resource.exception?.let { AppLogger.log("get_user_info: ${it.code} ${it.message}") }
        }
    }

    fun loadConfig() {
        // Only code 0 updates config. Any other code, or an error, leaves the last value, or none,
        // in place.
        disposables.add(BaseRepository.createService(CommonApi::class.java).getAppCommonSettings().applySchedulers()
            .subscribe({ if (it.code == 0) config.value = it.data }, { AppLogger.log("get_app_common_settings: ${it.message}") }))
    }

    /** On every resume of the main screen: the user's info again. */
    fun refresh() = checkUserStatus()

    /** A payment went through: the member flag may have changed. */
    fun onPaySuccess() = refresh()

    /**
     * clear disposes the running subscriptions but leaves the container usable.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
