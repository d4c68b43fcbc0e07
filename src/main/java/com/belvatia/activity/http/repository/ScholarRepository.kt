/*
 * Calls ScholarApi's sign-and-receive endpoint as a suspend function, with request from
 * BaseRepository wrapping the outcome in a Resource.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.scholar.SignAndReceiveBean
import com.belvatia.activity.web.api.ScholarApi

class ScholarRepository : BaseRepository<ScholarApi>() {

    companion object {
        val instance by lazy { ScholarRepository() }
    }

    suspend fun signAndReceiveScholarship(): Resource<SignAndReceiveBean> = request {
        api.signAndReceive()
    }
}
