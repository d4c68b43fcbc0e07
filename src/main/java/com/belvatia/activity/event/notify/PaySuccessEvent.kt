package com.belvatia.activity.event.notify

/**
 * A payment went through; the user's member state is fetched again.
 */
class PaySuccessEvent
