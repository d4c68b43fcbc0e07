/*
 * Loads the user's practice records page by page through CharacterRepository and deletes records
 * by their dates. getPageData resets the shared page counter to 1, posts the first page to
 * pageData and reports loading, success, error or no-network through pageState codes.
 * getPageDataToNext raises the same counter and sends later pages to nextPageData without touching
 * pageState. A successful delete sets needRefresh and reloads the first page.
 */
package com.belvatia.activity.ui.practisecalligraphy.production

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.MyPractiseRecordBean
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.utils.NetworkUtils
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MyProductionViewModel:BaseViewModel() {

    val pageData= MutableLiveData<MyPractiseRecordBean.Data>()
    val nextPageData= MutableLiveData<MyPractiseRecordBean.Data>()
    /**
     * Number of the last page requested; getPageData resets it to 1 and each load-more raises it
     * by one before asking.
     */
    var page=1
    // True while a next page is on its way, until its answer has been handled
    var isLoadingNext=false
    var needRefresh=false

    fun getPageDataToNext(){
        viewModelScope.launch {
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                // Without network the job is only cancelled: page keeps its value and no state or
                // toast is posted.
                cancel()
            }else{
                isLoadingNext = true
                // From page 1 this requests page 2; if that request ends with an exception, page
                // goes back to 1.
                page++
                val resource = CharacterRepository.instance.getMyPractiseRecord(page)
                if (resource.isSuccess) {
                    resource.value?.let {

                        nextPageData.value = it.data

                    }
                }
                isLoadingNext = false
                // Only an exception rolls the page back; an unsuccessful result without one keeps
                // the raised number.
                resource.exception?.let {
                    // The page that failed is asked for again on the next load-more.
                    page--
                }
            }


        }


    }

    fun getPageData(){
        viewModelScope.launch {
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                // 5: no network
                pageState().setState(5)
                // cancel() marks the job cancelled but does not stop this non-suspending block, so
                // the toast below is still posted.
                cancel()
                toastLiveData().postValue("当前无网络")
            }else{
                // 1: loading; the first page
                pageState().setState(1)
                page = 1
                val resource = CharacterRepository.instance.getMyPractiseRecord(page)
                if (resource.isSuccess) {
                    resource.value?.let {

                        pageData.postValue(it.data)
                        // 2: success
                        pageState().setState(2)
                    }
                }
                resource.exception?.let {
                    // 4: error
                    pageState().setState(4)

                }
            }


        }


    }
    fun delete(list: ArrayList<MyPractiseRecordBean.Record>){
        if(list.isEmpty())
            return
        // Dates are joined with commas and no trailing comma, so records dated a and b are sent as
        // "a,b".
        val build= StringBuilder()
        list.forEachIndexed { index, record ->

            build.append(record.date)
            if(index<list.size-1){
                build.append(",")
            }

        }

        viewModelScope.launch {
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                pageState().setState(5)
                cancel()
                toastLiveData().postValue("当前无网络")
            }else{
                pageState().setState(1)
                val resource=CharacterRepository.instance.deleteMyPractiseRecord(build.toString())
                if(resource.isSuccess){

                    resource.value?.let {
                        // Set only after a successful delete; nothing in this class clears it.
                        needRefresh=true
                        // A successful delete reloads the first page, which posts its own
                        // loading and result states.
                        getPageData()
                    }

                }

                resource.exception?.let {
                    pageState().setState(4)

                }
            }
        }
    }
}
