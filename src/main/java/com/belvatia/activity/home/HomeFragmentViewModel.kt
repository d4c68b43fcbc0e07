package com.belvatia.activity.home

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.ui.base.BaseViewModel
import kotlinx.coroutines.launch

class HomeFragmentViewModel(owner: LifecycleOwner) : BaseViewModel() {

    private val bannerLiveData = MutableLiveData<BannerImagesBean.Banner>()

    /**
     * Fetches home banners in a coroutine and posts the first one to the LiveData the fragment
     * observes.
     */
    fun loadHomeOneMinDialog() {
        // The view model's own scope, as it outlives the fragment that first made it.
        viewModelScope.launch {
            CommonRepository.getInstance().getHomeBanners(22, 1).apply {
                // Only the first banner of a successful result is posted; an empty list posts
                // nothing.
                if (isSuccess) value?.data?.run {
                    banners.firstOrNull()?.let {
                        bannerLiveData.postValue(it)
                    }
                }
                // A failure posts null, which the fragment's observer skips.
                if (exception != null) {
                    bannerLiveData.postValue(null)
                }
            }
        }
    }

    /**
     * Returns the mutable LiveData itself, so callers can also post to it.
     */
    fun getBannerLiveData() = bannerLiveData
}
