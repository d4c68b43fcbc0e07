/*
 * Renders text as a QR code bitmap with ZXing and can lay a logo over it.
 */
package com.belvatia.activity.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeGenerator {

    /**
     * A width x height QR code of the text, black on white, with the logo drawn over its middle
     * fifth (the high error correction level leaves it readable); null when the text can't be
     * encoded.
     */
    fun createQrCode(text: String?, width: Int, height: Int, logo: Bitmap?): Bitmap? {
        // Null or empty text returns null before anything is encoded.
        if (text.isNullOrEmpty()) return null
        // UTF-8 lets non-ASCII text be encoded; MARGIN 1 keeps a narrow quiet border.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1)
        val matrix = try {
            QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints)
        } catch (e: WriterException) {
            return null
        }
        // Index it maps to column it % width and row it / width, row by row as setPixels expects
        // with stride width; for example width 200 and index 450 is (50, 2).
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        logo?.let {
            // For a 300×250 code the logo square is 50, with left 125 and top 100; the logo is
            // stretched into it whatever its shape.
            val size = minOf(width, height) / 5
            val left = (width - size) / 2
            val top = (height - size) / 2
            Canvas(bitmap).drawBitmap(it, null, Rect(left, top, left + size, top + size), null)
        }
        return bitmap
    }
}
