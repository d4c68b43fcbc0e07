/*
 * Loads the user's practice info into pageData and uploads a newly chosen grade and edition,
 * moving the shared page state through numbered states as it goes. A visible loadPageData checks
 * the network first and sets state 1, while a silent one skips that check and uses state 6. Both
 * end with state 2 or 7 on success, or state 4 or 7 on failure. uploadUserSelectEdition sets state
 * 6 itself and, once the upload succeeds, calls loadPageData(true), so that silent reload finishes
 * the page state the upload started.
 */
package com.belvatia.activity.ui.practisecalligraphy

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.NetworkUtils

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PractiseCalligraphyMainViewModel: BaseViewModel() {

    /**
     * Filled from the coroutine with postValue, so observers get each new value on the main
     * thread.
     */
    val pageData = MutableLiveData<UserPractiseInfoBean.Data>()

    /**
     * isSilent is true only for the reload after an edition upload; it skips the connectivity
     * check and the visible loading state.
     */
    fun loadPageData(isSilent: Boolean = false){
        viewModelScope.launch {
            if (isSilent) {
                this@PractiseCalligraphyMainViewModel.pageState().setState(6)
            } else {
                if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                    this@PractiseCalligraphyMainViewModel.pageState()
                            .setState(5)
                    // cancel() marks the coroutine as cancelled, but postValue does not suspend,
                    // so the toast below is still posted before return ends the block.
                    cancel()
                    toastLiveData().postValue("当前无网络")
                    return@launch
                } else {
                    this@PractiseCalligraphyMainViewModel.pageState()
                            .setState(1)
                }
            }
            // isSuccess and exception are checked separately, so a result could meet both branches
            // or neither.
            CharacterRepository.instance.getUserPractiseInfo().apply {
                if (this.isSuccess) {
                    // A success with a null value posts no data and sets no new state, so the
                    // earlier loading state stays.
                    value?.let {
                        pageData.postValue(it.data)
                        if(!isSilent) this@PractiseCalligraphyMainViewModel.pageState()
                                .setState(2)
                        else this@PractiseCalligraphyMainViewModel.pageState()
                                .setState(7)
                    }
                }
                exception?.let {
                    // A silent reload that fails ends its loading state as the upload's failure does.
                    if (!isSilent) pageState().setState(4) else pageState().setState(7)
                }
            }
        }
    }

    fun uploadUserSelectEdition(edition: EditionInfo.Edition?, gradeInfo: EditionInfo.Grade){
        val grade = gradeInfo.gradeCode
        // With no edition chosen, for example a null edition, the code -1 is sent in its place.
        val editionCode = edition?.editionCode ?: -1
        val term = gradeInfo.termCode

        viewModelScope.launch {
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                this@PractiseCalligraphyMainViewModel.pageState()
                        .setState(5)
                cancel()
                toastLiveData().postValue("当前无网络")
                return@launch
            } else {
                this@PractiseCalligraphyMainViewModel.pageState()
                        .setState(6)
            }
            CharacterRepository.instance.uploadUserEdition(1, grade, editionCode, term).apply {
                if (isSuccess) {
                    value?.let {
                        // The silent reload keeps state 6 and then sets 7 when it finishes.
                        loadPageData(true)
                    }
                }
                if(exception != null){
                    toastLiveData().postValue("修改年级版本出错了")
                    pageState().setState(7)
                }
            }
        }
    }
}
