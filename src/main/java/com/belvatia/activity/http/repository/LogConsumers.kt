package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.PostSectionQuestionLogBean
import com.belvatia.activity.data.model.tools.PostSubjectQuestionLogBean
import com.belvatia.activity.data.model.tools.SpeakingPracticeBean
import com.belvatia.activity.data.model.tools.SpeakingQuestionBean
import com.belvatia.activity.data.model.tools.SpeakingQuestionData
import io.reactivex.functions.Consumer

/** Hands the answer's data to the success callback. */
class SubjectLogSuccessConsumer(private val success: (PostSubjectQuestionLogBean.Data) -> Unit) : Consumer<PostSubjectQuestionLogBean> {
    override fun accept(t: PostSubjectQuestionLogBean) = success(t.data)
}

class SectionLogSuccessConsumer(private val success: (PostSectionQuestionLogBean.Data) -> Unit) : Consumer<PostSectionQuestionLogBean> {
    override fun accept(t: PostSectionQuestionLogBean) = success(t.data)
}

class SpeakingListSuccessConsumer(private val success: (List<SpeakingQuestionData>) -> Unit) : Consumer<SpeakingQuestionBean> {
    override fun accept(t: SpeakingQuestionBean) = success(t.data.orEmpty())
}

class SpeakingListAltSuccessConsumer(private val success: (List<SpeakingQuestionData>) -> Unit) : Consumer<SpeakingPracticeBean> {
    override fun accept(t: SpeakingPracticeBean) = success(t.data?.questions.orEmpty())
}
