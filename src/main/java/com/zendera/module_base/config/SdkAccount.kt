/*
 * Groups app keys, secrets and the report endpoint for the analytics, ad, WeChat and signing
 * integrations in one singleton.
 */
package com.zendera.module_base.config

object SdkAccount {
    /**
     * 美数appkey
     */
    val MSSP_KEY = "YOUR_MSSP_KEY"

    /**
     * 美数appId
     */
    val MSSP_APP_ID = "YOUR_MSSP_APP_ID"

    /**
     * 媒体dId
     */
    val MSSP_TT_APP_ID = "YOUR_MSSP_TT_APP_ID"

    /**
     * 友盟APPKey
     */
    val UM_APP_KEY = "YOUR_UM_APP_KEY"
    /**
     * 友盟消息推送 Message secret
     */
    val UM_MSG_SECRET = ""

    /** 微信 key */
    var WX_APP_KEY = "YOUR_WX_APP_ID"
    /**
     * Declared var, like BURY_POINT_URL, so it can be reassigned at runtime.
     */
    var WX_APP_KEY_S = "YOUR_WX_APP_SECRET"
    /** 数字签名 key */
    val SMNUMBER = "YOUR_SMNUMBER_KEY"
    val SMNUMBER_APP_ID = "YOUR_SMNUMBER_APP_ID"
    /** 埋点上报地址 */
    var BURY_POINT_URL = "YOUR_BURY_POINT_URL"
}
