/*
 * Response wrapper that holds one StudyPlanData under its data field.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class StudyPlanDetailBean(var data: StudyPlanData):BaseBean(){

}
