package com.belvatia.activity.eventbus.event

/** A report page's guide step was shown (type: the step). */
class ReportEvent(val type: Int)
