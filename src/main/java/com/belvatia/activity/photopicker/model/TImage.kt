package com.belvatia.activity.photopicker.model

/**
 * A taken photo: the file the camera wrote, and the compressed copy when compression is on.
 */
class TImage(val originalPath: String?, var compressPath: String? = null)
