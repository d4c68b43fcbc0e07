/*
 * Gson-mapped response whose nested data holds a ticket flag stored as an integer and a count of
 * free days.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class DictionaryCouponBean(
        val data: Data
) : BaseBean() {

    data class Data(
            @SerializedName("has_ticket")
            val hasTicket: Int,
            @SerializedName("free_days")
            val freeDays: Int
    )

}
