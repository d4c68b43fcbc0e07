package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

/** An answer whose data no screen reads. */
class UploadLearnTimeBean : BaseBean()
