package com.belvatia.activity.image.base

/** How a loaded image is fitted; TYPE_FIT_XY adds no transformation (the view's own scale type). */
enum class ImageLoadScaleType {
    TYPE_FIT_XY, TYPE_CENTER_CROP, TYPE_FIT_CENTER, TYPE_FIT_CENTER_INSIDE, TYPE_CIRCLE_CROP
}
