package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

/** The report the server computes from a sub-section's content logs. */
class ContentReportBean : BaseBean()
