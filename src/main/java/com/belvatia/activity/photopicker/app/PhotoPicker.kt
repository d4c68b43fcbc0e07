package com.belvatia.activity.photopicker.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.belvatia.activity.applySchedulers
import com.belvatia.activity.photopicker.compress.CompressConfig
import com.belvatia.activity.photopicker.model.TImage
import com.belvatia.activity.photopicker.model.TResult
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

/**
 * Takes a photo with the camera app. The camera writes to the output file (shared with it through
 * the FileProvider) and returns no data, so the path is remembered here; the photo is then
 * compressed when enabled and handed to the activity.
 */
class PhotoPicker(private val activity: PhotoPickerActivity) {

    private var compressConfig: CompressConfig? = null
    private var showCompressProgress = false
    private var outputPath: String? = null

    fun onEnableCompress(config: CompressConfig?, showCompressProgress: Boolean) {
        compressConfig = config
        this.showCompressProgress = showCompressProgress
    }

    /** outputUri is a file:// URI of where the photo goes. */
    fun onPickFromCapture(outputUri: Uri) {
        val file = File(outputUri.path ?: "")
        outputPath = file.absolutePath
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            activity.startActivityForResult(intent, REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            activity.takeFail(null, "没有找到相机")
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        if (requestCode != REQUEST_CAPTURE) return
        if (resultCode != Activity.RESULT_OK) {
            activity.takeCancel()
            return
        }
        val path = outputPath
        val image = TImage(path)
        if (path == null || File(path).length() == 0L) {
            activity.takeFail(TResult(image), "拍照失败")
            return
        }
        val config = compressConfig
        if (config == null) {
            activity.takeSuccess(TResult(image))
            return
        }
        if (showCompressProgress) activity.showLoading(false)
        activity.addDisposable(Observable.fromCallable { compress(path, config) }.applySchedulers().subscribe({
            if (showCompressProgress) activity.hideLoading()
            image.compressPath = it
            activity.takeSuccess(TResult(image))
        }, {
            if (showCompressProgress) activity.hideLoading()
            activity.takeFail(TResult(image), "图片压缩失败")
        }))
    }

    /** Writes <name>_compressed.jpg next to the photo and returns its path. */
    private fun compress(path: String, config: CompressConfig): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > config.maxPixel) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IOException("not an image: $path")
        val bytes = ByteArrayOutputStream()
        var quality = 90
        do {
            bytes.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes)
            quality -= 10
        } while (bytes.size() > config.maxSize && quality > 10)
        val source = File(path)
        val out = File(source.parentFile, source.nameWithoutExtension + "_compressed.jpg")
        out.writeBytes(bytes.toByteArray())
        return out.absolutePath
    }

    companion object {
        private const val REQUEST_CAPTURE = 4001
    }
}
