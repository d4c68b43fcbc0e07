/*
 * Gets a pinyin dictionary ready for lookup. A singleton makes sure the word and index tables are
 * in the database and imports them from a zip when they are not. It then builds an in-memory trie
 * keyed by the characters of each index's syllable. initialize() runs ensureIndexLoaded first;
 * only after a true result does it build the trie and start checkUpgrade, which may download a
 * newer zip and import it again in the background. importFiles unzips either the bundled asset or
 * the downloaded file, parses one JSON object per line, replaces both tables and reports through
 * the emitter it is given. The version stored under versionKey decides both the clearing of old
 * data and the version sent in the upgrade request.
 */
package com.belvatia.activity.ui.dictionary.initializer

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.RxUtils
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.data.db.DictionaryWordDbUtils
import com.belvatia.activity.data.model.entity.DictionaryIndex
import com.belvatia.activity.data.model.entity.DictionaryWord
import com.belvatia.activity.downloader.DownloadListener
import com.belvatia.activity.downloader.XXBDownloader
import com.belvatia.activity.http.repository.DictionaryRepository
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.AppLogger
import com.belvatia.activity.utils.AppStorage
import com.belvatia.activity.utils.ZipUtils
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

class DictionaryInitializer private constructor() {

    /**
     * Version of the local data format. A stored version below this makes ensureIndexLoaded clear
     * the tables, and importFiles writes this value after each successful import.
     */
    private val dataVersion = 1

    private val versionKey = "pref_dictionary_version"
    /**
     * Filled in place by buildIndexTrie and read by lookupByPinyin; until a build has run, every
     * lookup of a non-empty pinyin finds no child and returns null.
     */
    private var trieRoot = DictionaryIndexTrieNode()
    /**
     * Set only by buildIndexTrie from the database; the list built in importFiles is a separate
     * local with the same name.
     */
    private var indexList: List<DictionaryIndex>? = null

    private var trieBuilt = false

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so every caller shares one instance created on
         * first access.
         */
        val instance: DictionaryInitializer by lazy { DictionaryInitializer() }
    }

    fun initialize(activity: BaseActivity) {
        ensureIndexLoaded(activity) {
            buildIndexTrie(activity)
        }
    }

    private fun buildIndexTrie(activity: BaseActivity) {
        // trieBuilt is set only in the success callback, so a failed build runs again on the
        // next initialize().
        if (trieBuilt) return
        // Runs on the schedulers picked by applySchedulers. Each index's zi from all of its pinyin
        // readings are merged and then attached to one node.
        val task = Observable.create<Boolean> { e ->
            indexList = DictionaryWordDbUtils.instance.loadAllIndexes()
            indexList?.forEach { index ->
                val zi = arrayListOf<DictionaryIndex.Zi>()
                index.pinyin.forEach { py ->
                    zi.addAll(py.zi)
                }
                val yinjie = index.yinjie
                var curNode = trieRoot
                for (i in yinjie.indices) {
                    val ch = yinjie[i]
                    var node = curNode.children[ch]
                    if (node == null) {
                        node = DictionaryIndexTrieNode()
                        curNode.children[ch] = node
                    }
                    // Only the node of the syllable's last character gets the characters. For
                    // "ma", the path root→'m'→'a' is created and the zi go on 'a'; 'm' holds zi
                    // only if some index's syllable is just "m".
                    if (i == yinjie.length - 1) {
                        node.zi.addAll(zi)
                    }
                    curNode = node
                }
            }
            e.onNext(true)
            e.onComplete()
        }
        task.applySchedulers().subscribe(
            {
                trieBuilt = true
                activity.showContent()
            },
            {
                activity.showError()
                it.printStackTrace()
                activity.toast("生成字典索引失败")
            }
        )
        activity.showContentLoading()
    }

    private fun checkUpgrade(activity: BaseActivity) {
        // When nothing is stored this reads as 1, which equals dataVersion.
        val version = MMKV.defaultMMKV().decodeInt(versionKey, 1)
        DictionaryRepository.instance.checkDictionaryResource(version) { dic ->
            if (dic.needUpgrade && dic.zipUrl.isNotEmpty()) {
                // Saved at the storage root as dictionary.zip, the path importFiles unzips when
                // unzipAsset is false.
                XXBDownloader.instance.download(dic.zipUrl, File(AppStorage.rootDir()), "dictionary.zip", object : DownloadListener() {
                    override fun onProgress(progress: Float) {
                    }

                    override fun onDownloadReady() {
                        AppLogger.log("ready download dictionary resource")
                    }

                    override fun onDownloadFail() {
                        AppLogger.log("download dictionary resource fail")
                    }

                    override fun onDownloadComplete(path: String) {
                        AppLogger.log("download dictionary resource complete")
                        // The import runs off the caller's thread. This path does not rebuild the
                        // trie, and buildIndexTrie returns early once trieBuilt is true.
                        Observable.create<Boolean> {
                            AppLogger.log("ready unzip dictionary resource")
                            importFiles(activity, false, it)
                        }
                            .applySchedulers()
                            .subscribe({
                                AppLogger.log("unzip dictionary resource complete")
                                // Written only after a successful import and overwrites the
                                // dataVersion that importFiles stored, so after a failed import
                                // the next check sends the old version again.
                                MMKV.defaultMMKV().encode(versionKey, dic.version)
                            }, UpgradeErrorConsumer)
                    }

                    override fun onDownloadCancel() {
                    }

                })
            }
        }
    }

    private fun ensureIndexLoaded(activity: BaseActivity, callback: () -> Unit) {
        activity.showContentLoading()
        val task = Observable.create<Boolean> {
            // Data stored under an older version is cleared before the hasData() check.
            if (MMKV.defaultMMKV().decodeInt(versionKey, 1) < dataVersion) {
                DictionaryWordDbUtils.instance.clearAll()
            }
            // When hasData() is true nothing is imported and true is emitted straight away.
            // Otherwise the bundled asset is unpacked and imported.
            if (DictionaryWordDbUtils.instance.hasData()) {
                it.onNext(true)
                it.onComplete()
            } else {
                importFiles(activity, true, it)
            }
        }
        task.applySchedulers().subscribe(
            { ok ->
                activity.showContent()
                // This task only ever emits true, so failures arrive in the error lambda instead.
                if (ok) {
                    callback.invoke()
                    // The upgrade check starts only after a successful load and runs alongside the
                    // asynchronous trie build.
                    checkUpgrade(activity)
                }
            }, {
                activity.toast("初始化字典失败")
                activity.showError()
                CrashReport.postCatchedException(ReadException(it))
            }
        )
    }

    /**
     * Expects the zip to unpack dictionary_index.txt and dictionary_words.txt, each with one JSON
     * object per line. The index table is replaced before the word file is read, and the emitter
     * receives either true then completion, or one error.
     */
    private fun importFiles(activity: BaseActivity, unzipAsset: Boolean, emitter: ObservableEmitter<Boolean>) {
        val rootDir = AppStorage.rootDir() + "dictionary/"
        val wordFile = "${rootDir}dictionary_words.txt"
        val indexFile = "${rootDir}dictionary_index.txt"
        try {
            if (unzipAsset) {
                ZipUtils.unzipAsset(activity, "dictionary.zip", rootDir)
            } else {
                ZipUtils.unzip("${AppStorage.rootDir()}dictionary.zip", rootDir)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any text files that were partly extracted are removed, the error goes to the
            // emitter, and the return skips parsing.
            File(wordFile).delete()
            File(indexFile).delete()
            emitter.onError(e)
            return
        }
        try {
            val gson = Gson()
            var line: String?
            val indexReader = BufferedReader(InputStreamReader(FileInputStream(File(indexFile))))
            line = indexReader.readLine()
            val indexList = arrayListOf<DictionaryIndex>()
            while (line != null) {
                val index = gson.fromJson<DictionaryIndex>(line, object : TypeToken<DictionaryIndex>() {}.type)
                // Skip entries that failed to parse or carry no pinyin
                if (index != null && !RxUtils.isNullOrEmpty(index.pinyin)) {
                    indexList.add(index)
                }
                line = indexReader.readLine()
            }
            indexReader.close()
            DictionaryWordDbUtils.instance.replaceIndexes(indexList)
            val wordReader = BufferedReader(InputStreamReader(FileInputStream(File(wordFile))))
            line = wordReader.readLine()
            val wordList = arrayListOf<DictionaryWord>()
            while (line != null) {
                val word = gson.fromJson<DictionaryWord>(line, object : TypeToken<DictionaryWord>() {}.type)
                if (word != null) {
                    wordList.add(word)
                }
                line = wordReader.readLine()
            }
            wordReader.close()
            DictionaryWordDbUtils.instance.replaceWords(wordList)
            // The downloaded zip is deleted only after both tables were replaced; the bundled
            // asset is left as it is.
            if (!unzipAsset) {
                File("${AppStorage.rootDir()}dictionary.zip").delete()
            }
            File(wordFile).delete()
            File(indexFile).delete()
            MMKV.defaultMMKV().encode(versionKey, dataVersion)
            emitter.onNext(true)
            emitter.onComplete()
        } catch (e: Exception) {
            AppLogger.log("parse words error -> ${e.localizedMessage}")
            e.printStackTrace()
            emitter.onError(e)
        }
    }

    /**
     * Returns null for empty input or a path that is not in the trie. A syllable that exists only
     * as a prefix gives an empty list; with "ma" indexed, "m" returns [] and "mx" returns null.
     */
    fun lookupByPinyin(pinyin: String): List<DictionaryIndex.Zi>? {
        if (pinyin.isEmpty()) return null
        return findZi(trieRoot, pinyin, 0)
    }

    /**
     * Follows one child per character starting at index i, and collects the zi once i reaches the
     * end of yinjie.
     */
    private fun findZi(root: DictionaryIndexTrieNode, yinjie: String, i: Int): List<DictionaryIndex.Zi>? {
        if (i == yinjie.length) {
            return collectZi(root)
        } else {
            val ch = yinjie[i]
            val child = root.children[ch]
            return child?.let { findZi(it, yinjie, i + 1) }
        }
    }

    /**
     * Returns a copy, so callers cannot change the node's own list.
     */
    private fun collectZi(root: DictionaryIndexTrieNode): List<DictionaryIndex.Zi> {
        val list = arrayListOf<DictionaryIndex.Zi>()
        list.addAll(root.zi)
        return list
    }

    /**
     * One shared handler for every upgrade import. It only reports the error, so the stored
     * version stays as it was.
     */
    private object UpgradeErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            CrashReport.postCatchedException(UpgradeException(t))
        }
    }

}
