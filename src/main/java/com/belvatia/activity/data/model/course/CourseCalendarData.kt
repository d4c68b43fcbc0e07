/*
 * Pairs a date string with a status code and turns them into a display color and a Joda DateTime.
 */
package com.belvatia.activity.data.model.course

import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.AppLike
import com.belvatia.xxb.literacy.R
import org.joda.time.DateTime

data class CourseCalendarData(@SerializedName("date") var time:String,var status:Int){
    /**
     * Statuses 0 to 3 give gray, green, orange and transparent, and any other status returns -1.
     */
    fun getBackgroundColor():Int{
         return when(status){
             0->ContextCompat.getColor(AppLike.getInstance(),R.color.gray)
             1->ContextCompat.getColor(AppLike.getInstance(),R.color.green)
             2->ContextCompat.getColor(AppLike.getInstance(),R.color.orange)
             3->ContextCompat.getColor(AppLike.getInstance(),android.R.color.transparent)
             else->-1
         }
    }

    /**
     * Parses with the ISO format, and a malformed string throws.
     */
    fun getDate():DateTime{
        return DateTime.parse(time)
    }

}
