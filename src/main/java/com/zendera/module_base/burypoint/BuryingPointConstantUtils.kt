/*
 * Records analytics events in two ways: Umeng MobclickAgent calls for login, logout, page timing
 * and view-show events, and form-encoded HTTP posts to SdkAccount.BURY_POINT_URL for app-open,
 * click, page-open and page-close events. Login and the four posted events are wrapped in small
 * Runnable tasks and handed to AppExecutors' short-work executor, so the caller returns before
 * BuryingPointManager builds the JSON payload. Posted payloads pass through uploadBuryingPoint,
 * which launches UploadBuryingPointBlock in GlobalScope to send the request. viewShow instead runs
 * on the caller's thread and flattens its payload with toMap and toList into string values for
 * Umeng. Failures in the upload and conversion paths are printed and swallowed.
 */
package com.zendera.module_base.burypoint

import android.app.Activity
import android.content.Context

import com.cbd.buryingpoint.BuryPageQuery
import com.cbd.buryingpoint.BuryingPointManager
import com.cbd.buryingpoint.bean.BuryPointForViewShow
import com.cbd.buryingpoint.bean.BusyPointForClickVo
import com.zendera.module_base.config.SdkAccount
import com.zendera.module_base.utils.AppExecutors
import com.zendera.module_base.utils.StringUtils
import com.umeng.analytics.MobclickAgent

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 埋点工具提供类
 */
object BuryingPointConstantUtils {
    /**
     * 友盟用户登录
     */
    fun userLoginEvent(provider: String?, userId: String?) {
        // MobclickAgent.onProfileSignIn runs later on the executor, not on the calling thread.
        AppExecutors.getInstance().executeShortWork(UserLoginEventTask(provider, userId))
    }

    fun userLoginEvent(userId: String?) {
        // Defaults the provider to "PHONE".
        userLoginEvent("PHONE", userId)
    }

    /**
     * 友盟用户注销
     */
    fun userLogoutEvent() {
        MobclickAgent.onProfileSignOff()
    }

    /**
     * 友盟页面统计开始
     */
    fun onPageStart(pageName: String?) {
        // Both this method and onPageEnd translate the name through BuryPageQuery.queryPage, so a
        // start and an end for one pageName reach Umeng under the same translated name.
        MobclickAgent.onPageStart(BuryPageQuery.queryPage(pageName))
    }

    /**
     * 友盟页面统计结束
     */
    fun onPageEnd(pageName: String?) {
        MobclickAgent.onPageEnd(BuryPageQuery.queryPage(pageName))
    }

    /**
     * APP_open埋点
     */
    fun app_open(context: Context?) {
        AppExecutors.getInstance().executeShortWork(AppOpenTask(context))
    }

    /**
     * 点击事件埋点
     *
     * @param context 上下文
     */
    fun buttonClick(context: Context?, busyPointForClickVo: BusyPointForClickVo) {
        AppExecutors.getInstance().executeShortWork(ButtonClickTask(busyPointForClickVo, context))
    }

    /**
     * 页面打开
     *
     * @param context         上下文
     * @param pagename        打开页面
     * @param lastPage        来源页面
     */
    fun pageOpen(
        context: Activity,
        pagename: String?,
        lastPage: String?,
        uuid: String?,
        itemId: String?,
        itemName: String?
    ) {

        // The task holds the Activity until the executor gets to it.
        AppExecutors.getInstance().executeShortWork(PageOpenTask(context, itemId, itemName))

    }

    /**
     * 页面退出
     *
     * @param context     上下文
     * @param pagename    退出页面
     * @param showTime    显示时间
     */
    fun pageClose(
        context: Activity,
        pagename: String?,
        uuid: String?,
        showTime: String?,
        itemId: String?,
        itemName: String?
    ) {
        AppExecutors.getInstance().executeShortWork(PageCloseTask(context, itemId, itemName))
    }

    /**
     * 浏览埋点
     */
    fun viewShow(context: Context?, forViewShow: BuryPointForViewShow) {
        try {
            // Unlike the other events, this payload is built synchronously, and its pointType
            // typeName becomes the Umeng event id.
            val jsonObject = BuryingPointManager.getInstance().viewShow(forViewShow)
            MobclickAgent.onEventObject(context,
                forViewShow.pointType.typeName,
                toMap(jsonObject))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 上報埋點
     *
     * @param jsonObject 埋点数据
     * @param ac         上报类型
     */
    private fun uploadBuryingPoint(jsonObject: JSONObject?, ac: String) {
        try {
            val params: MutableMap<String, String> = HashMap()
            // A null payload is sent as the text "null".
            params["q"] = jsonObject.toString()
            params["ac"] = ac
            // launch returns at once and the job is tied to no lifecycle, so this try only covers
            // building params.
            GlobalScope.launch(block = UploadBuryingPointBlock(params))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toMap(data: JSONObject?): Map<String, String> {
        val map: MutableMap<String, String> = HashMap()
        try {
            // A null input throws here, and the outer catch turns that into an empty map.
            val keys = data!!.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Example: {"a":1,"b":[1,2],"c":null} gives {"a":"1","b":"[1, 2]"}: "c" is skipped
                // as null, and the array becomes a List whose toString is used.
                if (data.isNull(key)) continue
                try {
                    var value = data[key]
                    if (value is JSONArray) {
                        value = toList(value)
                    } else if (value is JSONObject) {
                        value = toMap(value)
                    }
                    val text = value.toString()
                    // Values whose text StringUtils.isEmpty reports as empty are dropped, so Umeng
                    // never receives them.
                    if (StringUtils.isEmpty(text)) {
                        continue
                    }
                    map[key] = text
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return map
    }

    private fun toList(array: JSONArray): List<Any?> {
        val result: MutableList<Any?> = ArrayList()
        val size = array.length()
        for (i in 0 until size) {
            try {
                // An element that throws is skipped, and the rest keep their order.
                var value = array[i]
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    value = toMap(value)
                }
                result.add(value)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return result
    }

    private class UserLoginEventTask(val provider: String?, val userId: String?) : Runnable {
        override fun run() = MobclickAgent.onProfileSignIn(provider, userId)
    }

    private class AppOpenTask(val context: Context?) : Runnable {
        /**
         * The second argument becomes the "ac" form field that labels the report type.
         */
        override fun run() = uploadBuryingPoint(BuryingPointManager.getInstance().appOpen(context), "app_open")
    }

    private class ButtonClickTask(val vo: BusyPointForClickVo, val context: Context?) : Runnable {
        override fun run() = uploadBuryingPoint(BuryingPointManager.getInstance().buttonClick(vo, context), "button_click")
    }

    private class PageOpenTask(val activity: Activity, val itemId: String?, val itemName: String?) : Runnable {
        override fun run() = uploadBuryingPoint(BuryingPointManager.getInstance().pageOpen(activity, itemId, itemName), "page_open")
    }

    private class PageCloseTask(val activity: Activity, val itemId: String?, val itemName: String?) : Runnable {
        override fun run() = uploadBuryingPoint(BuryingPointManager.getInstance().pageClose(activity, itemId, itemName), "page_close")
    }

    /**
     * Implements the suspend CoroutineScope block type that launch accepts, carrying the
     * already-built form fields.
     */
    private class UploadBuryingPointBlock(val params: Map<String, String>) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            try {
                val connection = URL(SdkAccount.BURY_POINT_URL).openConnection() as HttpURLConnection
                connection.doOutput = true
                // Keys are written raw and values are URL-encoded as UTF-8, joined in HashMap
                // iteration order. For example ac=app_open and q={"a":1} give a body such as
                // ac=app_open&q=%7B%22a%22%3A1%7D.
                connection.outputStream.write(params.map { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.joinToString("&").toByteArray())
                // Reading responseCode makes the request complete and waits for the server's
                // answer; the code itself is discarded.
                connection.responseCode
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
