package com.belvatia.activity.eventbus.event

import com.belvatia.activity.data.model.tools.SubjectQuestionLog

/**
 * The question logs of a content's characters, posted before they are uploaded.
 */
class SubjectLogListEvent(val logs: List<SubjectQuestionLog>)
