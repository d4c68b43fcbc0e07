package com.belvatia.activity.eventbus.events

/** Tells the open question pages that a state changed. */
class StatusNotifyEvent
