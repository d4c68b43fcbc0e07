/*
 * Declares two form POSTs for study data: an Observable upload of using time for one grade, and a
 * suspend upload of a study plan.
 */
package com.belvatia.activity.web.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.tools.UploadLearnTimeBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LearnTimeApi {

    @FormUrlEncoded
    @POST("/user_data/napi/5/post_using_time.json")
    fun postUsingTime(
        @Field("grade") grade: Int,
        @Field("data") data: String
    ): Observable<UploadLearnTimeBean>

    /**
     * A null data leaves the field out of the form entirely.
     */
    @FormUrlEncoded
    @POST("/api/app_client/scholarship/post_model_study_plan")
    suspend fun postModelStudyPlan(@Field("data") data: String?): Response<BaseBean>
}
