package com.belvatia.activity.data.model

/**
 * The envelope of every answer of the server: code 0 is success, any other code comes with msg.
 */
open class BaseBean(
    var code: Int = 0,
    var msg: String? = null
)
