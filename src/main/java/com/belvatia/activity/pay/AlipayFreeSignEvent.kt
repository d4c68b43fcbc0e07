package com.belvatia.activity.pay

/**
 * The outcome of an Alipay free-sign request, posted sticky for the screen that asked for it.
 */
class AlipayFreeSignEvent(val type: String, val isSuccess: Boolean, val resultStatus: String, val memo: String?)
