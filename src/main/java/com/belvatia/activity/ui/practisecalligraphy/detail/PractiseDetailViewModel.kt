/*
 * Backs a calligraphy practice screen with two independent flows, each reporting through LiveData.
 * Uploading starts in uploadUserPicture2, which checks connectivity, sets page state 6 and hands
 * the photo path to checkPicture. That reads the EXIF orientation on an io thread and swaps in a
 * cached copy for rotated photos. It then uploads from a coroutine with taskId and contentId and
 * posts the outcome to resultLiveData along with page state 7. Searching runs in searchWord, which
 * treats the input as pinyin or as characters, queries the local dictionary and posts only the
 * first match, or null, to wordLiveData.
 */
package com.belvatia.activity.ui.practisecalligraphy.detail

import android.content.Context
import android.media.ExifInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.belvatia.activity.AppLike
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.PractiseResultBean
import com.belvatia.activity.data.model.course.UserPractiseInfoBean
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.photopicker.model.TResult
import com.belvatia.activity.ui.base.BaseViewModel
import com.belvatia.activity.ui.dictionary.initializer.DictionaryInitializer
import com.belvatia.activity.ui.dictionary.search.DictionarySearchPresenter
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.activity.utils.NetworkUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PractiseDetailViewModel : BaseViewModel() {

    /**
     * Receives the first dictionary match of the latest search, or null when nothing matched or
     * the search failed.
     */
    val wordLiveData = MutableLiveData<DictionaryWord>()

    /**
     * Holds the upload response data on success and null after an upload error, so observers can
     * tell the two apart.
     */
    val resultLiveData = MutableLiveData<PractiseResultBean.Data?>()

    /**
     * Characters already looked up in the current search; cleared at the start of each searchWord
     * call so repeats are skipped only within one input.
     */
    private val searchedChars = ArrayList<Char>()

    /**
     * Sent with contentId to the upload call as they stand; either may still be null at that
     * point.
     */
    var taskId: Int? = null

    var contentId: Int? = null

    fun setWords(words: ArrayList<UserPractiseInfoBean.Word>) {

    }

    fun reset() {
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
     * and 270, while normal, missing, flipped or transposed values give 0. An IOException while
     * reading the file is printed and also yields 0.
     */
    fun getPictureRotation(path: String): Int {
        var degree = 0
        try {
            val exifInterface = ExifInterface(path)
            val orientation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    fun uploadUserPicture2(context: Context, result: TResult, fromType: Int, words: String) {
        viewModelScope.launch {
            // Without a network the coroutine cancels itself, posts a toast and returns before any
            // page state change or upload.
            if (!NetworkUtils.isNetworkConnected(AppLike.getInstance())) {
                cancel()
                toastLiveData().postValue("当前无网络")
                return@launch
            }
            pageState().setState(6)
            checkPicture(context, result.image!!.originalPath ?: "", fromType, words)
        }
    }

    private fun checkPicture(context: Context, path: String, fromType: Int, words: String) {
        Observable.create<String> {
            var imagePath = path
            val rotation = getPictureRotation(path)
            // Rotated photos are rewritten to a new file before uploading
            if (rotation != 0) {
                // The current time in milliseconds names the cached copy, so uploads made at
                // different moments get different file names.
                val outPath = System.currentTimeMillis().toString()
                val handleImg = ImageUtils.compressImageToCache(context, path, outPath)
                imagePath = handleImg.absolutePath
            }
            // Unrotated photos pass through with the original path untouched.
            it.onNext(imagePath)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { imagePath ->
                    viewModelScope.launch {
                        val result = CharacterRepository.instance
                            .uploadUserPractisePhoto2(fromType, taskId, contentId, words, imagePath)
                        // Success and failure are checked separately; a success whose value is
                        // null posts nothing and leaves the page state unchanged.
                        if (result.isSuccess) {
                            val bean = result.value
                            if (bean != null) {
                                resultLiveData.postValue(bean.data)
                                pageState().setState(7)
                            }
                        }
                        if (result.exception != null) {
                            resultLiveData.postValue(null)
                            toastLiveData().postValue("上传失败 请重新上传 ${result.exception}")
                            pageState().setState(7)
                        }
                    }
                },
                {
                    // A photo that can't be read or rewritten ends the loading state as a failed upload does.
                    toastLiveData().postValue("上传失败 请重新上传 $it")
                    pageState().setState(7)
                }
            )
    }

    fun searchWord(word: String) {
        searchedChars.clear()
        Observable.create<List<DictionaryWord>> {
                // A leading lowercase latin letter means the input is pinyin
                val list = if (word[0] in 'a'..'z') {
                    CommonRepository.getInstance().reportEvent("H_E_dictionarySearchPinyin")
                    // A null pinyin lookup leaves the id list empty, so loadWordsByIds is called
                    // with no ids.
                    val idsList = DictionaryInitializer.instance.lookupByPinyin(word)?.map { zi -> zi.id }
                    val result = arrayListOf<Long>()
                    idsList?.forEach { id -> result.add(id) }
                    DictionaryWordDbUtils.instance.loadWordsByIds(result)
                } else {
                    if (word.length > 10) {
                        it.onError(DictionarySearchPresenter.DictionarySearchException("最多支持搜索十个汉字"))
                    }
                    CommonRepository.getInstance().reportEvent("H_E_dictionarySearchCharacters")
                    val words = ArrayList<DictionaryWord>()
                    // Duplicate characters are queried once: for input 水水火 only 水 and 火 reach
                    // findWords, and the words of each are appended in order of first appearance.
                    for (ch in word) {
                        if (!searchedChars.contains(ch)) {
                            DictionaryWordDbUtils.instance.findWords(ch.toString())?.let { list -> words.addAll(list) }
                            searchedChars.add(ch)
                        }
                    }
                    words
                }

                // A null result from the database becomes an empty list so onNext is never handed
                // null here.
                it.onNext(list ?: emptyList())

                it.onComplete()
            }
        .applySchedulers().subscribe(
            { list ->
                list?.let { words ->
                    if (words.isNotEmpty()) {
                        // Only the first match is published; the rest of the list is dropped.
                        wordLiveData.postValue(words[0])
                    } else {
                        wordLiveData.postValue(null)
                    }
                } ?: run { wordLiveData.postValue(null) }
            },
            {
                wordLiveData.postValue(null)
            }
        )
    }
}
