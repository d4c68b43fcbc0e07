package com.belvatia.activity.data.model.scholar

import com.belvatia.activity.data.model.BaseBean

/** An answer whose data no screen reads. */
class SignAndReceiveBean : BaseBean()
