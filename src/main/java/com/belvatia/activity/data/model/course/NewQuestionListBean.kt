package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

class NewQuestionListBean : BaseBean()
