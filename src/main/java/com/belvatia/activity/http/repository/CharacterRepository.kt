/*
 * Wraps the PractiseApi endpoints for character practice: catalogs, word lists, word details,
 * practice records, ranking, search, photo upload and edition settings. The two catalog methods
 * return the raw Observable for the caller to subscribe to. The load and detail methods subscribe
 * themselves, hand each response to next before success, and send failures through handleError to
 * the error callback. The suspend methods run their call inside request and return a Resource.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.bindLifecycle
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.PractiseResultBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.MyPractiseRecordBean
import com.belvatia.activity.data.model.course.PractiseFromBookBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.data.model.course.UserPractiseRankListBean
import com.belvatia.activity.data.model.course.UserPractiseSearchResultBean
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.IndexCharacterWordsBean
import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.web.api.PractiseApi
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CharacterRepository private constructor() : BaseRepository<PractiseApi>() {

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so all callers share one instance, built on first
         * access. The private constructor leaves this as the only way to get it.
         */
        val instance: CharacterRepository by lazy { CharacterRepository() }
    }

    /**
     * Sets only grade, leaving term and the last two filters null, with the same 1 and 10 as
     * getBookSections.
     */
    fun getGradeSections(grade: Int): Observable<IndexCommonUnitBean> =
        api.getSpecialPracticeCatalog(1, 10, null, grade, null, null)

    /**
     * Only bookId is set, in the third argument; grade and the last two arguments stay null.
     */
    fun getBookSections(bookId: Int): Observable<IndexCommonUnitBean> =
        api.getSpecialPracticeCatalog(1, 10, bookId, null, null, null)

    fun loadSubjectCharacterWords(
        lifecycleOwner: LifecycleOwner,
        subjectId: Int,
        next: Consumer<IndexCharacterWordsBean>,
        success: (IndexCharacterWordsBean.Data?) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // Nothing is returned, so only the lifecycle binding ends this subscription. next sees the
        // whole response, and success then receives only its data, which may be null.
        api.getLiteracyQuestions(subjectId)
            .doOnNext(next).bindLifecycle(lifecycleOwner = lifecycleOwner).subscribe(
                { success(it.data) },
                { handleError(error, it) }
            )
    }

    suspend fun getUserPractiseInfo(): Resource<UserPractiseInfoBean> =
        request {
            api.getUserPractiseInfo()
        }

    suspend fun getUserPractiseRankInfo(): Resource<UserPractiseRankListBean> = request {
        api.getUserPractiseRank()
    }

    suspend fun getPractiseSearchResult(words: String): Resource<UserPractiseSearchResultBean> = request {
        api.searchPractiseWord(words)
    }

    fun loadSectionCharacterWords(
        lifecycleOwner: LifecycleOwner,
        sectionId: Long,
        next: Consumer<IndexCharacterWordsBean>,
        success: (IndexCharacterWordsBean.Data?) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // Follows the same pattern as loadSubjectCharacterWords, but fetches by section id instead
        // of subject id.
        api.getSpecialPracticeLiteracy(sectionId).doOnNext(next)
            .bindLifecycle(lifecycleOwner = lifecycleOwner).subscribe(
                { success(it.data) },
                { handleError(error, it) }
            )
    }

    /**
     * The caller owns the returned Disposable, because no lifecycle binding is applied here. In
     * RxJava, delay holds back each response by 300 ms before next and success see it, but errors
     * pass through without that wait.
     */
    fun getCharacterWordDetail(
        wordId: Long,
        next: Consumer<CharacterWordDetail>,
        success: (CharacterWordDetail.Data) -> Unit,
        error: (ApiException) -> Unit
    ): Disposable =
        api.getCharacterWordDetail(wordId).delay(300L, TimeUnit.MILLISECONDS).doOnNext(next).applySchedulers()
            .subscribe(
                { success(it.data) },
                { handleError(error, it) }
            )

    /**
     * page is forwarded unchanged, so any paging rules belong to the API.
     */
    suspend fun getMyPractiseRecord(page: Int): Resource<MyPractiseRecordBean> = request {
        api.getMyLianziRecord(page)
    }

    /**
     * deleteDates is sent as one string, with no parsing or checks here.
     */
    suspend fun deleteMyPractiseRecord(deleteDates: String): Resource<BaseBean> = request {
        api.deleteLianziRecords(deleteDates)
    }

    suspend fun getPractiseFromBook(): Resource<PractiseFromBookBean> = request {
        api.getCourseBookLianziTaskCatalog()
    }

    suspend fun uploadUserPractisePhoto2(
        taskType: Int,
        taskId: Int?,
        contentId: Int?,
        words: String,
        filePath: String
    ): Resource<PractiseResultBean> = request {
        // The form sends each field as its own part: task_type is always included, and words and
        // img are always added below.
        val taskTypePart =
            MultipartBody.Part.createFormData("task_type", taskType.toString())
        val taskIdPart =
            taskId?.let { MultipartBody.Part.createFormData("task_id", taskId.toString()) }
        val contentIdPart =
            contentId?.let { MultipartBody.Part.createFormData("content_id", contentId.toString()) }
        val wordsPart = MultipartBody.Part.createFormData("words", words)
        val file = File(filePath)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The upload uses the file's own name, so a path such as a/b/c.jpg sends the name c.jpg.
        val part = MultipartBody.Part.createFormData("img", file.name, requestFile)

        api.uploadLianziImage(taskTypePart, taskIdPart, contentIdPart, wordsPart, part)
    }

    suspend fun uploadUserEdition(
        editionType: Int,
        grade: Int,
        edition: Int,
        term: Int
    ): Resource<BaseBean> = request {
        // The four ints go to the API in the same order they are received.
        api.postUserEdition(editionType, grade, edition, term)
    }

}
