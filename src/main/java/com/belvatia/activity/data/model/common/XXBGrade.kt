package com.belvatia.activity.data.model.common

/** A grade (1 to 6) and its name. */
data class XXBGrade(val grade: Int, val name: String)
