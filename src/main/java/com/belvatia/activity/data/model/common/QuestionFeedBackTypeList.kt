package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

/** An answer whose data no screen reads. */
class QuestionFeedBackTypeList : BaseBean()
