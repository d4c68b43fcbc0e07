/*
 * Persists app-wide flags, counters, per-subject choices and update bookkeeping as key-value
 * pairs, mostly in the default MMKV instance; the last app version goes through SharedPrefUtils
 * instead. Each accessor fetches the store afresh and reads or writes a single key, so values
 * outlive the process and this object holds no state of its own. Keys come from the private Key
 * object, and a few are prefixes that get a subject string appended. Getters return a fixed
 * default when a key was never written. The per-subject getters return -1 for any subject other
 * than the three they match.
 */
package com.belvatia.activity.data.store

import android.content.Context
import com.belvatia.activity.utils.AppConfigs
import com.belvatia.activity.utils.DateUtils
import com.belvatia.activity.utils.SharedPrefUtils
import com.tencent.mmkv.MMKV
import org.joda.time.DateTime

object AppPrefStore {

    /**
     * These strings are the stored names, and reads go by this exact text, so changing one makes
     * values already written under it unreachable.
     */
    private object Key {
        // 公共
        const val GLOBAL_DEFAULT_MAIN_TAB = "xxb_global_default_main_tab"
        const val GLOBAL_DEFAULT_COURSE_TAB = "xxb_global_default_course_tab"
        const val GLOBAL_TEMP_GRADE = "xxb_global_temp_grade"
        const val GLOBAL_TEMP_TERM = "xxb_global_temp_term"
        const val GLOBAL_DEBUG_MODE = "xxb_global_debug_mode"
        const val GLOBAL_DEFAULT_PHONE = "xxb_global_default_phone"
        const val GLOBAL_DEFAULT_COUNTRY_CODE = "xxb_global_default_country_code"
        const val GLOBAL_DEFAULT_COUNTRY_ID = "xxb_global_default_country_id"
        const val GLOBAL_USER_CLOSE_NOTIFICATION = "xxb_global_user_close_notifition"
        const val GLOBAL_QIYU_PERMISSION_ALERT = "xxb_global_qiyu_permission_alert"
        const val GLOBAL_VOICE_ON = "xxb_global_voice_on"
        const val GLOBAL_WX_MINIPROGRAM_TEST_TYPE = "xxb_global_wx_miniprogram_test_type"
        const val GLOBAL_DEBUG_HOST = "xxb_global_debug_host"
        const val GLOBAL_DEBUG_HOST_ENABLE = "xxb_global_debug_host_enable"
        const val GLOBAL_LAUNCH_PRIVACY_ALERTED = "xxb_global_launch_privacy_alerted"
        const val GLOBAL_VIDEO_INTERACT_GUIDE = "xxb_global_video_interact_guide" // 视频互动是否显示过指引
        const val GLOBAL_VIDEO_INTERACT_LINE_GUIDE = "xxb_global_video_interact_line_guide" // 视频划线是否显示过指引
        const val GLOBAL_VIDEO_INTERACT_CHOICE_GUIDE = "xxb_global_video_interact_choice_guide" // 视频选择互动是否显示过指引
        const val GLOBAL_VIDEO_INTERACT_JUDGE_GUIDE = "xxb_global_video_interact_judge_guide" // 视频判断互动是否显示过指引
        const val GLOBAL_VIDEO_INTERACT_SPEAK_GUIDE = "xxb_global_video_interact_speak_guide" // 视频口语互动是否显示过指引
        const val GLOBAL_COLLECT_ALERT_SHOWN = "xxb_global_collect_alert_shown" // 收藏弹窗提示是否已经显示过
        const val GLOBAL_SHOULD_AUTO_ONE_STEP_LOGIN = "xxb_global_should_auto_one_step_login" // 是否应该自动一键登录
        const val GLOBAL_LAUNCH_LOGIN_DONE = "xxb_global_launch_login_done" // 启动登录流程是否完成
        const val GLOBAL_IS_9_9_CAMP_USER = "xxb_global_is_9_9_camp_user" // 登录用户是否是9.9训练营用户

        // 首页数据统计
        const val HOME_LEARN_VIEW_DATE = "xxb_home_learn_view_date"
        const val HOME_LEARN_VIEW_TODAY_TIME = "xxb_home_learn_view_today_time"
        const val HOME_LEARN_VIEW_TOTAL_TIME = "xxb_home_learn_view_total_time"

        // 语数英课程课堂提示是否展示过引导
        const val SUBJECT_CLASS_RECEIVE_AWARD_GUIDE = "xxb_subject_class_receive_award_guide"
        const val SUBJECT_CLASS_VIDEO_TIMES = "xxb_subject_class_video_times"
        /**
         * Used as a prefix: the subject string is appended to it, giving one key per subject.
         */
        const val SUBJECT_COURSE_GUESS_LEARN_SHOW = "xxb_subject_course_guess_learn_show"
        const val SUBJECT_U7_HAD_SHOW_KNOW_CHAR_GUIDE = "xxb_had_show_know_char_guide"

        // 课程草稿区是否展示过引导
        const val COURSE_SKETCH_GUIDE_SHOW = "xxb_course_sketch_guide_show"

        // 语数英各自的学期
        const val SUBJECT_TERM_CHINESE = "xxb_subject_chinese_term"
        const val SUBJECT_TERM_MATH = "xxb_subject_math_term"
        const val SUBJECT_TERM_ENGLISH = "xxb_subject_english_term"

        // 语数英各自的书本
        const val SUBJECT_BOOK_CHINESE = "xxb_subject_chinese_book"
        const val SUBJECT_BOOK_MATH = "xxb_subject_math_book"
        const val SUBJECT_BOOK_ENGLISH = "xxb_subject_english_book"

        // 语数英各自的版本
        const val SUBJECT_EDITION_CHINESE = "xxb_subject_chinese_edition"
        const val SUBJECT_EDITION_MATH = "xxb_subject_math_edition"
        const val SUBJECT_EDITION_ENGLISH = "xxb_subject_english_edition"

        // 语数英各自的年级
        const val SUBJECT_GRADE_CHINESE = "xxb_subject_chinese_grade"
        const val SUBJECT_GRADE_MATH = "xxb_subject_math_grade"
        const val SUBJECT_GRADE_ENGLISH = "xxb_subject_english_grade"

        /**
         * Prefix ending in an underscore; the learn-seconds methods append the subject, so 数学
         * gives xxb_subject_learn_seconds_数学.
         */
        const val SUBJECT_LEARN_SECONDS = "xxb_subject_learn_seconds_"

        // 工具部分存储
        const val TOOL_CHARACTER_GRADE = "xxb_tool_character_grade"
        const val TOOL_CHARACTER_BOOK = "xxb_tool_character_book"
        const val TOOL_DICTIONARY_SEARCH_TIMES = "xxb_tool_dictionary_search_times"
        const val TOOL_DICTIONARY_SEARCH_DATE = "xxb_tool_dictionary_search_date"

        // 护眼模式
        const val EYE_PROTECTION_ENABLE = "xxb_eye_protection_enable"
        const val EYE_PROTECTION_COLOR = "xxb_eye_protection_color"
        const val EYE_PROTECTION_INTENSITY = "xxb_eye_protection_intensity"
        const val EYE_PROTECTION_DIM = "xxb_eye_protection_dim"
        // 结果页学霸弹窗展示日期
        const val SUBJECT_RESULT_SCHOLAR_SHOW = "xxb_subject_result_scholar_show"
        const val APP_UPDATE_TASK_ID = "xxb_app_update_task_id"
        const val APP_UPDATE_APK_FILE_PATH = "xxb_app_update_apk_file_path"
        const val UPDATE_INFO_ID = "xxb_update_info_id"
    }

    /**
     * Backed straight by storage, so each read goes to MMKV; it reads false until the first write.
     */
    var isLaunchPrivacyAlerted: Boolean
        get() = MMKV.defaultMMKV().decodeBool(Key.GLOBAL_LAUNCH_PRIVACY_ALERTED, false)
        set(value) {
            MMKV.defaultMMKV().encode(Key.GLOBAL_LAUNCH_PRIVACY_ALERTED, value)
        }

    fun isQiyuPermissionAlert(): Boolean {
        // Reads false until setQiyuPermissionAlert stores a value.
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_QIYU_PERMISSION_ALERT, false)
    }

    /**
     * Returns MMKV's encode result, which says whether the write succeeded; most other setters
     * here drop it.
     */
    fun setQiyuPermissionAlert(alert: Boolean): Boolean {
        return MMKV.defaultMMKV().encode(Key.GLOBAL_QIYU_PERMISSION_ALERT, alert)
    }

    /**
     * The count and the search date sit under separate keys and nothing here ties them together;
     * the count reads 0 until written.
     */
    fun getToolDictionarySearchTimes(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.TOOL_DICTIONARY_SEARCH_TIMES, 0)
    }

    fun setToolDictionarySearchTimes(times: Int) {
        MMKV.defaultMMKV().encode(Key.TOOL_DICTIONARY_SEARCH_TIMES, times)
    }

    /**
     * Reads an empty string when no date has been saved.
     */
    fun getToolDictionarySearchDate(): String {
        return MMKV.defaultMMKV().decodeString(Key.TOOL_DICTIONARY_SEARCH_DATE, "")
    }

    fun setToolDictionarySearchDate(date: String) {
        MMKV.defaultMMKV().encode(Key.TOOL_DICTIONARY_SEARCH_DATE, date)
    }

    /**
     * Stored apart from the host string itself; reads false until set.
     */
    fun isDebugHostEnable(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_DEBUG_HOST_ENABLE, false)
    }

    fun setDebugHostEnable(enable: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_DEBUG_HOST_ENABLE, enable)
    }

    fun getDebugHost(): String {
        // When no host was ever stored, a fixed test host is returned instead of an empty string.
        return MMKV.defaultMMKV().decodeString(Key.GLOBAL_DEBUG_HOST, "https://test.example")
    }

    fun setDebugHost(host: String) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_DEBUG_HOST, host)
    }

    fun isDebugMode(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_DEBUG_MODE, false)
    }

    fun setDebugMode(enable: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_DEBUG_MODE, enable)
    }

    /**
     * Stores the index with no range check; resetHomeLearnTimes writes 1 here.
     */
    fun setDefaultCourseTab(index: Int) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_DEFAULT_COURSE_TAB, index)
    }

    /**
     * Stores the index as given; resetHomeLearnTimes writes 0 here.
     */
    fun setDefaultMainTab(index: Int) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_DEFAULT_MAIN_TAB, index)
    }

    fun isHadShowKnowCharGuide(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.SUBJECT_U7_HAD_SHOW_KNOW_CHAR_GUIDE, false)
    }

    fun setHadShowKnowCharGuide(value: Boolean) {
        MMKV.defaultMMKV().encode(Key.SUBJECT_U7_HAD_SHOW_KNOW_CHAR_GUIDE, value)
    }

    fun isSubjectClassReceiveAwardGuide(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.SUBJECT_CLASS_RECEIVE_AWARD_GUIDE, false)
    }

    fun setSubjectClassReceiveAwardGuide(isGuide: Boolean): Boolean {
        return MMKV.defaultMMKV().encode(Key.SUBJECT_CLASS_RECEIVE_AWARD_GUIDE, isGuide)
    }

    /**
     * Reads 0 until increaseSubjectClassVideoTimes has run at least once.
     */
    fun getSubjectClassVideoTimes(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.SUBJECT_CLASS_VIDEO_TIMES, 0)
    }

    /**
     * Reads the count, adds one and writes it back, so an unset counter becomes 1 after the first
     * call.
     */
    fun increaseSubjectClassVideoTimes() {
        var original = MMKV.defaultMMKV().decodeInt(Key.SUBJECT_CLASS_VIDEO_TIMES, 0)
        ++original
        MMKV.defaultMMKV().encode(Key.SUBJECT_CLASS_VIDEO_TIMES, original)
    }

    fun isSubjectCourseGuessLearnShow(subject: String): Boolean {
        // The key is the prefix with the subject appended, so each distinct subject string has its
        // own flag, defaulting to false.
        return MMKV.defaultMMKV().decodeBool("${Key.SUBJECT_COURSE_GUESS_LEARN_SHOW}$subject", false)
    }

    fun setSubjectCourseGuessLearnShow(subject: String, value: Boolean) {
        MMKV.defaultMMKV().encode("${Key.SUBJECT_COURSE_GUESS_LEARN_SHOW}$subject", value)
    }

    fun setEyeProtectionEnable(enable: Boolean) {
        MMKV.defaultMMKV().encode(Key.EYE_PROTECTION_ENABLE, enable)
    }

    fun setEyeProtectionColor(color: Int) {
        MMKV.defaultMMKV().encode(Key.EYE_PROTECTION_COLOR, color)
    }

    fun setEyeProtectionIntensity(intensity: Int) {
        MMKV.defaultMMKV().encode(Key.EYE_PROTECTION_INTENSITY, intensity)
    }

    fun setEyeProtectionDim(dim: Int) {
        MMKV.defaultMMKV().encode(Key.EYE_PROTECTION_DIM, dim)
    }

    fun saveScholarShowDate() {
        // Writes today's local date as yyyy-MM-dd text, the form isScholarShowDue parses back.
        MMKV.defaultMMKV().encode(Key.SUBJECT_RESULT_SCHOLAR_SHOW, DateTime.now().toString("yyyy-MM-dd"))
    }

    /**
     * True when nothing or an empty string is stored. Otherwise it parses the saved date and
     * returns true only when that is not the same day as now: a date saved yesterday gives true,
     * one saved today gives false.
     */
    fun isScholarShowDue(): Boolean {
        val showDate = MMKV.defaultMMKV().decodeString(Key.SUBJECT_RESULT_SCHOLAR_SHOW)
        return if (showDate.isNullOrEmpty()) {
            true
        } else {
            !DateUtils.isSameDay(DateTime.parse(showDate), DateTime.now())
        }
    }

    fun setAppUpdateTaskId(taskId: Long): Boolean {
        return MMKV.defaultMMKV().encode(Key.APP_UPDATE_TASK_ID, taskId)
    }

    fun getAppUpdateTaskId(): Long {
        // -1 is what reads back when no task id has been stored.
        return MMKV.defaultMMKV().decodeLong(Key.APP_UPDATE_TASK_ID, -1)
    }

    fun setAppUpdateApkFilePath(filePath: String): Boolean {
        return MMKV.defaultMMKV().encode(Key.APP_UPDATE_APK_FILE_PATH, filePath)
    }

    fun getAppUpdateApkFilePath(): String? {
        // Falls back to an empty string when no path was stored.
        return MMKV.defaultMMKV().decodeString(Key.APP_UPDATE_APK_FILE_PATH, "")
    }

    fun setUpdateInfoId(infoId: Long): Boolean {
        return MMKV.defaultMMKV().encode(Key.UPDATE_INFO_ID, infoId)
    }

    fun getUpdateInfoId(): Long {
        // -1 when no info id has been stored.
        return MMKV.defaultMMKV().decodeLong(Key.UPDATE_INFO_ID, -1)
    }

    /**
     * Reads 0 when nothing has been added for that subject; it shares the prefix-plus-subject key
     * that addSubjectLearnSeconds writes.
     */
    fun getSubjectLearnSeconds(subject: String): Int {
        return MMKV.defaultMMKV().decodeInt("${Key.SUBJECT_LEARN_SECONDS}${subject}", 0)
    }

    /**
     * Kept in SharedPrefUtils, not MMKV, under a literal key that saveLastAppVersion must match.
     */
    fun getLastAppVersion(context: Context): String {
        return SharedPrefUtils.getString(context, "last_app_version", "")
    }

    fun saveLastAppVersion(context: Context, appVersion: String) =
        SharedPrefUtils.putString(context, "last_app_version", appVersion)

    fun setHomeLearnViewDate(date: String) {
        MMKV.defaultMMKV().encode(Key.HOME_LEARN_VIEW_DATE, date)
    }

    fun getHomeLearnViewDate(): String {
        return MMKV.defaultMMKV().decodeString(Key.HOME_LEARN_VIEW_DATE, "")
    }

    /**
     * Today's and total view times are separate Long keys, both 0 until set.
     */
    fun setHomeLearnViewTodayTime(time: Long) {
        MMKV.defaultMMKV().encode(Key.HOME_LEARN_VIEW_TODAY_TIME, time)
    }

    fun getHomeLearnViewTodayTime(): Long {
        return MMKV.defaultMMKV().decodeLong(Key.HOME_LEARN_VIEW_TODAY_TIME, 0L)
    }

    fun setHomeLearnViewTotalTime(time: Long) {
        MMKV.defaultMMKV().encode(Key.HOME_LEARN_VIEW_TOTAL_TIME, time)
    }

    fun getHomeLearnViewTotalTime(): Long {
        return MMKV.defaultMMKV().decodeLong(Key.HOME_LEARN_VIEW_TOTAL_TIME, 0L)
    }

    /**
     * Zeros both learn-view times and sets the main tab to 0 and the course tab to 1; the stored
     * view date is left as it was.
     */
    fun resetHomeLearnTimes() {
        setHomeLearnViewTodayTime(0)
        setHomeLearnViewTotalTime(0)
        setDefaultMainTab(0)
        setDefaultCourseTab(1)
    }

    /**
     * The subject must match one of the three strings exactly; any other subject writes nothing
     * and reports nothing.
     */
    fun setSubjectGrade(subject: String, grade: Int) {
        when (subject) {
            "语文" -> MMKV.defaultMMKV().encode(Key.SUBJECT_GRADE_CHINESE, grade)
            "数学" -> MMKV.defaultMMKV().encode(Key.SUBJECT_GRADE_MATH, grade)
            "英语" -> MMKV.defaultMMKV().encode(Key.SUBJECT_GRADE_ENGLISH, grade)
        }
    }

    /**
     * A known subject reads 1 when unset, and an unknown subject returns -1; the two can be told
     * apart unless -1 itself was stored.
     */
    fun getSubjectGrade(subject: String): Int {
        return when (subject) {
            "语文" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_GRADE_CHINESE, 1)
            "数学" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_GRADE_MATH, 1)
            "英语" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_GRADE_ENGLISH, 1)
            else -> -1
        }
    }


    /**
     * Like setSubjectGrade, it ignores subjects outside the three listed.
     */
    fun setSubjectEdition(subject: String, edition: Int) {
        when (subject) {
            "语文" -> MMKV.defaultMMKV().encode(Key.SUBJECT_EDITION_CHINESE, edition)
            "数学" -> MMKV.defaultMMKV().encode(Key.SUBJECT_EDITION_MATH, edition)
            "英语" -> MMKV.defaultMMKV().encode(Key.SUBJECT_EDITION_ENGLISH, edition)
        }
    }

    /**
     * Same shape as getSubjectGrade: 1 when unset, -1 for a subject outside the three.
     */
    fun getSubjectEdition(subject: String): Int {
        return when (subject) {
            "语文" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_EDITION_CHINESE, 1)
            "数学" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_EDITION_MATH, 1)
            "英语" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_EDITION_ENGLISH, 1)
            else -> -1
        }
    }


    /**
     * 各科书本，默认 -1
     */
    fun setSubjectBook(subject: String, book: Int) {
        when (subject) {
            "语文" -> MMKV.defaultMMKV().encode(Key.SUBJECT_BOOK_CHINESE, book)
            "数学" -> MMKV.defaultMMKV().encode(Key.SUBJECT_BOOK_MATH, book)
            "英语" -> MMKV.defaultMMKV().encode(Key.SUBJECT_BOOK_ENGLISH, book)
        }
    }

    /**
     * An unset book and an unknown subject both give -1, so the result alone cannot tell them
     * apart.
     */
    fun getSubjectBook(subject: String): Int {
        return when (subject) {
            "语文" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_BOOK_CHINESE, -1)
            "数学" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_BOOK_MATH, -1)
            "英语" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_BOOK_ENGLISH, -1)
            else -> -1
        }
    }

    /**
     * Subjects outside the three are ignored, as in the other per-subject setters.
     */
    fun setSubjectTerm(subject: String, term: Int) {
        when (subject) {
            "语文" -> MMKV.defaultMMKV().encode(Key.SUBJECT_TERM_CHINESE, term)
            "数学" -> MMKV.defaultMMKV().encode(Key.SUBJECT_TERM_MATH, term)
            "英语" -> MMKV.defaultMMKV().encode(Key.SUBJECT_TERM_ENGLISH, term)
        }
    }

    /**
     * The default comes from AppConfigs.defaultTerm(), evaluated only on calls that match a known
     * subject. An unknown subject returns -1 without calling it.
     */
    fun getSubjectTerm(subject: String): Int {
        return when (subject) {
            "语文" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_TERM_CHINESE, AppConfigs.defaultTerm())
            "数学" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_TERM_MATH, AppConfigs.defaultTerm())
            "英语" -> MMKV.defaultMMKV().decodeInt(Key.SUBJECT_TERM_ENGLISH, AppConfigs.defaultTerm())
            else -> -1
        }
    }

    /**
     * Unlike the grade and term setters, it accepts any subject string, giving each its own key.
     * It reads the total (0 if unset) and writes the sum, so 120 stored plus 30 gives 150. Int
     * addition wraps negative past Int.MAX_VALUE.
     */
    fun addSubjectLearnSeconds(subject: String, seconds: Int) {
        val original = getSubjectLearnSeconds(subject)
        MMKV.defaultMMKV().encode("${Key.SUBJECT_LEARN_SECONDS}${subject}", original + seconds)
    }

    fun getGlobalTempGrade(): Int = MMKV.defaultMMKV().decodeInt(Key.GLOBAL_TEMP_GRADE, 1)

    fun setGlobalTempGrade(grade: Int) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_TEMP_GRADE, grade)
    }

    /**
     * The temporary term is stored as text defaulting to 上, while the per-subject terms are stored
     * as Ints.
     */
    fun getGlobalTempTerm(): String = MMKV.defaultMMKV().decodeString(Key.GLOBAL_TEMP_TERM, "上")

    fun setGlobalTempTerm(term: String) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_TEMP_TERM, term)
    }

    /**
     * Reads -1 until a grade is chosen for the character tool; the book getter below uses the same
     * default.
     */
    fun getToolCharacterGrade(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.TOOL_CHARACTER_GRADE, -1)
    }

    fun setToolCharacterGrade(grade: Int) {
        MMKV.defaultMMKV().encode(Key.TOOL_CHARACTER_GRADE, grade)
    }

    fun getToolCharacterBook(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.TOOL_CHARACTER_BOOK, -1)
    }

    fun setToolCharacterBook(book: Int) {
        MMKV.defaultMMKV().encode(Key.TOOL_CHARACTER_BOOK, book)
    }

    /**
     * Reads false until setLaunchLoginDone(true) is stored.
     */
    fun isLaunchLoginDone(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_LAUNCH_LOGIN_DONE, false)
    }

    fun setLaunchLoginDone(done: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_LAUNCH_LOGIN_DONE, done)
    }

    fun setShouldAutoOneStepLogin(should: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_SHOULD_AUTO_ONE_STEP_LOGIN, should)
    }

    fun setUserCloseNotification(closed: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_USER_CLOSE_NOTIFICATION, closed)
    }

    fun isUserCloseNotification(): Boolean {
        // Unlike most flags here, this one reads true when it was never written.
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_USER_CLOSE_NOTIFICATION, true)
    }

    fun isCollectAlertShown(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_COLLECT_ALERT_SHOWN, false)
    }

    fun setCollectAlertShown(isShown: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_COLLECT_ALERT_SHOWN, isShown)
    }

    /**
     * Each video-interaction guide flag below has its own key and reads false until it is marked
     * shown.
     */
    fun setVideoInteractGuide(isShown: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_VIDEO_INTERACT_GUIDE, isShown)
    }

    fun isVideoInteractGuide(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_VIDEO_INTERACT_GUIDE, false)
    }

    fun setVideoInteractLineGuide(isShown: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_VIDEO_INTERACT_LINE_GUIDE, isShown)
    }

    fun isVideoInteractLineGuide(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_VIDEO_INTERACT_LINE_GUIDE, false)
    }

    fun setVideoInteractSpeakGuide(isShown: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_VIDEO_INTERACT_SPEAK_GUIDE, isShown)
    }

    fun isVideoInteractChoiceGuide(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_VIDEO_INTERACT_CHOICE_GUIDE, false)
    }

    fun setVideoInteractChoiceGuide(isShown: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_VIDEO_INTERACT_CHOICE_GUIDE, isShown)
    }

    fun setVideoInteractJudgeGuide(isShown: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_VIDEO_INTERACT_JUDGE_GUIDE, isShown)
    }

    fun isVideoInteractJudgeGuide(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_VIDEO_INTERACT_JUDGE_GUIDE, false)
    }

    fun setCourseSketchGuideShow(isShow: Boolean) {
        MMKV.defaultMMKV().encode(Key.COURSE_SKETCH_GUIDE_SHOW, isShow)
    }

    fun isCourseSketchGuideShow(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.COURSE_SKETCH_GUIDE_SHOW, false)
    }

    fun setVoiceOn(isVoiceOn: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_VOICE_ON, isVoiceOn)
    }

    fun isVoiceOn(): Boolean {
        // Voice reads true until it is explicitly set to false.
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_VOICE_ON, true)
    }

    /**
     * Reads an empty string when no phone has been saved.
     */
    fun getDefaultPhone(): String {
        return MMKV.defaultMMKV().decodeString(Key.GLOBAL_DEFAULT_PHONE, "")
    }

    fun setDefaultPhone(phone: String) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_DEFAULT_PHONE, phone)
    }

    fun getDefaultCountryCode(): String {
        // Reads 86 as text when unset, while getDefaultCountryId reads -1.
        return MMKV.defaultMMKV().decodeString(Key.GLOBAL_DEFAULT_COUNTRY_CODE, "86")
    }

    fun getDefaultCountryId(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.GLOBAL_DEFAULT_COUNTRY_ID, -1)
    }

    fun setWxMiniprogramTestType(isTest: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_WX_MINIPROGRAM_TEST_TYPE, isTest)

    }

    fun isWxMiniprogramTestType(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.GLOBAL_WX_MINIPROGRAM_TEST_TYPE, false)
    }

    fun isEyeProtectionEnable(): Boolean {
        return MMKV.defaultMMKV().decodeBool(Key.EYE_PROTECTION_ENABLE, false)
    }

    /**
     * The eye-protection color, intensity and dim read 40, 20 and 10 when never set; the setters
     * store any Int without a range check.
     */
    fun getEyeProtectionColor(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.EYE_PROTECTION_COLOR, 40)
    }

    fun getEyeProtectionIntensity(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.EYE_PROTECTION_INTENSITY, 20)
    }

    fun getEyeProtectionDim(): Int {
        return MMKV.defaultMMKV().decodeInt(Key.EYE_PROTECTION_DIM, 10)
    }

    fun setGlobalIs99CampUser(is99CampUser: Boolean) {
        MMKV.defaultMMKV().encode(Key.GLOBAL_IS_9_9_CAMP_USER, is99CampUser)
    }
}
