package com.belvatia.activity.event.model

/**
 * Posted on EventBus after a practice photo is uploaded; the practice home and the textbook list
 * reload when isSuccess.
 */
class PractiseUpdateEvent(val isSuccess: Boolean)
