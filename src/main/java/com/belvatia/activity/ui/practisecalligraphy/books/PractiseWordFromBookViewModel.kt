/*
 * Drives the practise-from-book page. It uploads the user's chosen edition and grade, then reloads
 * the page. Both calls run in viewModelScope and check the network first. They report progress as
 * numbered pageState values and messages through toastLiveData, and the loaded data is posted to
 * pageData.
 */
package com.belvatia.activity.ui.practisecalligraphy.books

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.exercise.EditionInfo
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PractiseWordFromBookViewModel: BaseViewModel(){

    val pageData = MutableLiveData<PractiseFromBookBean.Data>()

    /**
     * editionType is fixed at 2, and a null edition sends -1 as editionCode.
     */
    fun uploadUserSelectEdition(edition: EditionInfo.Edition?, gradeInfo: EditionInfo.Grade){
        val editionType = 2
        val grade = gradeInfo.gradeCode
        val editionCode = edition?.editionCode ?: -1
        val term = gradeInfo.termCode
        viewModelScope.launch {
            // With no network, the code sets state 5, posts a toast and returns. The lines after
            // cancel() still run because none of them suspends.
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                pageState().setState(5)
                cancel()
                toastLiveData().postValue("当前无网络")
                return@launch
            }

            pageState().setState(6)

            val result = CharacterRepository.instance
                .uploadUserEdition(editionType, grade, editionCode, term)
            // The reload happens only on success with a non-null value. loadPageData starts its
            // own coroutine, so this one does not wait and goes on to the lines below.
            if (result.isSuccess){
                result.value?.let {
                    pageState().setState(7)
                    loadPageData()
                }
            }

            if(result.exception != null){
                toastLiveData().postValue("修改年级版本出错了")
                pageState().setState(7)
            }
            // Every path that passes the network check ends in state 7, whatever the result.
            pageState().setState(7)
        }
    }

    /**
     * State 1 is set before the request, 2 after the data is posted, and 4 when an exception is
     * present.
     */
    fun loadPageData(){
        viewModelScope.launch {
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                pageState().setState(5)
                cancel()
                toastLiveData().postValue("当前无网络")
                return@launch
            }
            pageState().setState(1)
            val result = CharacterRepository.instance.getPractiseFromBook()
            // A success with a null value posts nothing and leaves the state at 1.
            if (result.isSuccess){
                result.value?.let {
                    pageData.postValue(it.data)
                    pageState().setState(2)
                }
            }

            if(result.exception != null){
                pageState().setState(4)
            }
        }
    }
}
