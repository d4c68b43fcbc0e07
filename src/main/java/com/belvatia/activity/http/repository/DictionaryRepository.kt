/*
 * Exposes dictionary endpoints through one lazily created shared instance. A suspend query for
 * coupon status goes through the base class's request wrapper. A resource-version check subscribes
 * to an Rx stream and hands only the response's data part to a callback.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.tools.DictionaryCouponBean
import com.belvatia.activity.data.model.tools.DictionaryUpgradeBean
import com.belvatia.activity.web.api.DictionaryApi

class DictionaryRepository : BaseRepository<DictionaryApi>() {
    companion object {
        val instance: DictionaryRepository by lazy { DictionaryRepository() }
    }

    suspend fun checkDictionaryCouponStatus(): Resource<DictionaryCouponBean> = request {
        api.getDictionaryTicketInfo()
    }

    /**
     * On failure the error lambda is empty, so success is never invoked and the caller gets no
     * signal.
     */
    fun checkDictionaryResource(version: Int, success: (data: DictionaryUpgradeBean.Data) -> Unit) {
        api.checkDictionaryResource(version)
                .applySchedulers()
                .subscribe({
                    success(it.data)
                }, {

                })
    }
}
