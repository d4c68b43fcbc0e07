package com.belvatia.activity.pay

/**
 * The answer of an Alipay free-sign (deduction agreement) request; status "10000" is success.
 */
class AlipayResult(val resultStatus: String?)
