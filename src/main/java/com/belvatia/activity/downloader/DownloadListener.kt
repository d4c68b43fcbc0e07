/*
 * Every callback defaults to doing nothing, so a listener overrides only the events it cares
 * about.
 */
package com.belvatia.activity.downloader

/**
 * What XXBDownloader reports, on the main thread: ready, progress (0 to 1), then complete with the
 * file's path or fail.
 */
abstract class DownloadListener {

    open fun onDownloadReady() {}

    open fun onProgress(progress: Float) {}

    open fun onDownloadComplete(path: String) {}

    open fun onDownloadFail() {}

    open fun onDownloadCancel() {}
}
