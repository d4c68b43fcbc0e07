/*
 * Loads the ranking in viewModelScope and reports progress through pageState codes and
 * toastLiveData. With no network it sets state 5 and posts a toast. Otherwise it sets state 1,
 * fetches from CharacterRepository, and on success posts the data to pageData for the activity and
 * sets state 2.
 */
package com.belvatia.activity.ui.practisecalligraphy.rank

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.UserPractiseRankListBean
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.NetworkUtils

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PractiseCalligraphyRankListViewModel : BaseViewModel() {
    val pageData = MutableLiveData<UserPractiseRankListBean.Data>()

    fun loadPageData() {
        viewModelScope.launch {

            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                pageState().setState(5)
                cancel()
                toastLiveData().postValue("当前无网络")
                return@launch
            }

            pageState().setState(1)
            val result = CharacterRepository.instance.getUserPractiseRankInfo()
            if (result.isSuccess) {
                result.value?.apply {
                    pageData.postValue(data)
                    pageState().setState(2)
                }
            }

            // This is checked independently of isSuccess, and any exception sets state 4.
            if (result.exception != null) {
                pageState().setState(4)
            }
        }
    }
}
