/*
 * Builds the addresses of the app's web pages by joining the host from HostConfig with fixed
 * paths. Some pages also get a packagename query taken from the current session. Each function
 * reads the host and the package name again on every call, so the result follows whatever
 * HostConfig and the session hold at that moment.
 */
package com.belvatia.activity.web

import com.belvatia.activity.AppLike
import com.belvatia.activity.config.HostConfig

object WebUrls {
    /**
     * This is only a path with no host, so callers must add a host themselves.
     */
    val preheatPath: String
        get() = "/appweb/brandUpgradePreheat.html"

    fun vipCenterUrlWithEntrance(entrance: Int? = null) = vipCenterUrl(entrance)

    /**
     * A null entrance adds no query at all, while entrance 3 gives
     * <host>/appweb/vipCenter.html?jump_vip_entrance=3.
     */
    fun vipCenterUrl(entrance: Int?): String =
        "${HostConfig.instance.getHost()}/appweb/vipCenter.html${if (entrance != null) "?jump_vip_entrance=" + entrance else ""}"

    /**
     * The package name is put into the string as it is, with no URL encoding.
     */
    fun childrenPrivacyAgreementUrl(): String = "${HostConfig.instance.getHost()}/appweb/childrensPrivacyAgreement.html?packagename=${AppLike.getInstance().session().packageName}"

    fun protectEyesRuleUrl(): String = "${HostConfig.instance.getHost()}/appweb/protectEyesRule.html"

    fun licenseUrl(): String = "${HostConfig.instance.getHost()}/appweb/license.html?packagename=${AppLike.getInstance().session().packageName}"

    fun classVouchersUrl(): String = "${HostConfig.instance.getHost()}/mpweb/classVouchers.html"

    fun myCouponUrl(): String = "${HostConfig.instance.getHost()}/appweb/myCoupon.html"

    fun confidentialityUrl(): String = "${HostConfig.instance.getHost()}/appweb/confidentiality.html?packagename=${AppLike.getInstance().session().packageName}"

    fun scholarshipRulesUrl(): String = "${HostConfig.instance.getHost()}/appweb/scholarshipRules.html"

    fun coinCenterUrl(): String = "${HostConfig.instance.getHost()}/share/dev/4.1/coinCenter.html?tag=1"

    fun myScholarshipListUrl(): String = "${HostConfig.instance.getHost()}/appweb/myScholarshipList.html"

    fun videoShareUrl(): String = "${HostConfig.instance.getHost()}/mpweb/videoShare.html"

    fun introBindParentUrl(): String = "${HostConfig.instance.getHost()}/share/dev/4.2/introBindParent.html"
}
