/*
 * Both public methods open a stream and pass it to the private unzip. That method walks the
 * entries in order, makes folders, and copies each file's bytes; the use blocks close every stream
 * even when it throws.
 */
package com.belvatia.activity.utils

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Unpacks a zip (an asset or a file) into a folder, replacing files of the same names; a zip that
 * can't be read or written out throws IOException.
 */
object ZipUtils {

    fun unzipAsset(context: Context, assetName: String, destDir: String) {
        context.assets.open(assetName).use { unzip(it, destDir) }
    }

    fun unzip(zipPath: String, destDir: String) {
        FileInputStream(zipPath).use { unzip(it, destDir) }
    }

    private fun unzip(input: InputStream, destDir: String) {
        var entries = 0
        ZipInputStream(input).use { zip ->
            while (true) {
                // null means the last entry has been read.
                val entry = zip.nextEntry ?: break
                entries++
                val file = File(destDir, entry.name)
                if (entry.isDirectory) {
                    // An existing folder is fine; only a failed mkdirs throws.
                    if (!file.isDirectory && !file.mkdirs()) throw IOException("can't create $file")
                    continue
                }
                val parent = file.parentFile
                // A file's folders are made even when no directory entry for them comes first.
                if (parent != null && !parent.isDirectory && !parent.mkdirs()) throw IOException("can't create $parent")
                // copyTo reads only the current entry's bytes; outputStream truncates an existing
                // file first.
                file.outputStream().use { zip.copyTo(it) }
            }
        }
        // Input that is not a zip yields no entries rather than an error, so the count is what
        // catches it.
        if (entries == 0) throw IOException("not a zip, or an empty one")
    }
}
