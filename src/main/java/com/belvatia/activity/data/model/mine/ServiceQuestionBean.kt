package com.belvatia.activity.data.model.mine

import com.belvatia.activity.data.model.BaseBean

/** An answer whose data no screen reads. */
class ServiceQuestionBean : BaseBean()
