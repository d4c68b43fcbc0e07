package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

/** An answer whose data no screen reads. */
class CourseSwitchInfoBean : BaseBean()
