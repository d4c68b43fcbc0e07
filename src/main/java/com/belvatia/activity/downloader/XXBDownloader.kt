/*
 * Streams one HTTP response body into a file and relays each stage to a listener. download checks
 * the URL, posts ready, then enqueues the call. OkHttp runs the callbacks on its own threads, and
 * every listener call is posted through one main-thread Handler, so the calls arrive in the order
 * they were posted.
 */
package com.belvatia.activity.downloader

import android.os.Handler
import android.os.Looper
import com.belvatia.activity.utils.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads a URL into a file (replacing it) on OkHttp's threads; the listener hears of it on the
 * main thread.
 */
class XXBDownloader private constructor() {

    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun download(url: String, dir: File, fileName: String, listener: DownloadListener) {
        // An unparsable URL, or a scheme other than http or https, makes the builder throw; the
        // listener then gets only fail, without ready.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            AppLogger.log("download $url: ${e.message}")
            main.post { listener.onDownloadFail() }
            return
        }
        main.post { listener.onDownloadReady() }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppLogger.log("download $url: ${e.message}")
                main.post { listener.onDownloadFail() }
            }

            override fun onResponse(call: Call, response: Response) {
                val file = File(dir, fileName)
                try {
                    response.use {
                        val body = it.body()
                        // A non-2xx status or a missing body becomes an IOException, so it takes
                        // the same catch path as a broken stream.
                        if (!it.isSuccessful || body == null) throw IOException("HTTP ${it.code()}")
                        dir.mkdirs()
                        // contentLength is -1 when the size is unknown; in that case no progress
                        // is reported at all.
                        val total = body.contentLength()
                        var done = 0L
                        body.byteStream().use { input ->
                            file.outputStream().use { output ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buffer)
                                    if (n < 0) break
                                    output.write(buffer, 0, n)
                                    done += n
                                    if (total > 0) {
                                        // Kept in a val so each posted lambda carries its own
                                        // value; 8192 of 32768 bytes posts 0.25.
                                        val progress = done.toFloat() / total
                                        main.post { listener.onProgress(progress) }
                                    }
                                }
                            }
                        }
                    }
                    main.post { listener.onDownloadComplete(file.absolutePath) }
                } catch (e: IOException) {
                    AppLogger.log("download $url: ${e.message}")
                    // Drops the partial file; outputStream has already truncated any earlier file
                    // of this name.
                    file.delete()
                    main.post { listener.onDownloadFail() }
                }
            }
        })
    }

    companion object {
        val instance by lazy { XXBDownloader() }
    }
}
