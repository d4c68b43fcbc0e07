/*
 * Holds a few onboarding, login and report-page values in an MMKV instance with its own ID,
 * reached only through one lazily built shared instance. Each accessor reads or writes one key
 * directly, so nothing is cached here.
 */
package com.belvatia.activity.data.store

import com.belvatia.activity.utils.DateUtils
import com.tencent.mmkv.MMKV
import org.joda.time.DateTime

class V6Store private constructor() {
    /**
     * Its own ID keeps these keys in a store apart from the default MMKV instance.
     */
    private val mmkv = MMKV.mmkvWithID("xuebao_v6")

    private object Key {
        const val VISITOR_EDITIONS = "v6_visitor_editions"
        const val GUIDE_NEED_TO_CHOOSE_INFO = "v6_guide_need_to_choose_info"
        const val LOGIN_PRIVACY_CHECKED = "v6_login_privacy_checked"
        const val USER_CHOOSE_COURSE_STAGE_TEMP = "v6_temp_user_choose_course_stage"
        const val REPORT_PAGE_VIP_POP_DATE = "v6_report_page_vip_pop_date"
        
        
        const val USER_SEE_VIDEO_INTERACT_DRAG_FILLS_GUIDE = "user_see_video_interact_drag_fills_guide"
        
    }

    fun setVisitorEditions(editions: String): Boolean = mmkv.encode(Key.VISITOR_EDITIONS, editions)

    fun setLoginPrivacyChecked(checked: Boolean) {
        mmkv.encode(Key.LOGIN_PRIVACY_CHECKED, checked)
    }

    fun setGuideNeedToChooseInfo(need: Boolean) {
        mmkv.encode(Key.GUIDE_NEED_TO_CHOOSE_INFO, need)
    }

    /**
     * An unset date falls back to a fixed past day, so the result stays true until a date matching
     * today is stored.
     */
    fun shouldShowReportVipPop(): Boolean = mmkv.decodeString(Key.REPORT_PAGE_VIP_POP_DATE, "2001-01-01")
            .let { DateTime.parse(it) }.let { !DateUtils.isToday(it) }

    fun setTempUserChooseCourseStage(stage: Int): Boolean = mmkv.encode(Key.USER_CHOOSE_COURSE_STAGE_TEMP, stage)

    fun getTempUserChooseCourseStage(): Int = mmkv.decodeInt(Key.USER_CHOOSE_COURSE_STAGE_TEMP, -1)

    /**
     * No default is passed, so this returns null when nothing was stored.
     */
    fun getVisitorEditions(): String? = mmkv.decodeString(Key.VISITOR_EDITIONS)

    
    fun setUserSeeVideoInteractDragFillsGuide(seen:Boolean):Boolean{
        return mmkv.encode(Key.USER_SEE_VIDEO_INTERACT_DRAG_FILLS_GUIDE, seen)
    }

    fun isUserSeeVideoInteractDragFillsGuide():Boolean{
        return mmkv.decodeBool(Key.USER_SEE_VIDEO_INTERACT_DRAG_FILLS_GUIDE, false)
    }

    companion object {
        /**
         * The default synchronized mode of lazy builds a single V6Store even when threads race on
         * first access.
         */
        private val instanceLazy = lazy { V6Store() }
        val instance: V6Store
            get() = instanceLazy.value
    }
}
