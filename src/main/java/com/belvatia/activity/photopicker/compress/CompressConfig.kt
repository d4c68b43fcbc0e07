package com.belvatia.activity.photopicker.compress

/**
 * How a taken photo is compressed: its longer side scaled down to at most maxPixel, then JPEG
 * quality lowered until it is about maxSize bytes.
 */
class CompressConfig private constructor(val maxSize: Int, val maxPixel: Int) {
    companion object {
        /** 100 KB, 1200 px. */
        @JvmStatic
        fun ofDefaultConfig() = CompressConfig(100 * 1024, 1200)
    }
}
