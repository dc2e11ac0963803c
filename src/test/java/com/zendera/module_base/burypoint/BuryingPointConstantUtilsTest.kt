/*
 * Robolectric tests for BuryingPointConstantUtils that check its output in two ways. MobclickAgent
 * is statically mocked so its calls can be verified. A local BuryingPointServer captures each
 * upload so its form fields can be asserted. Each test instance starts its own server and points
 * SdkAccount.BURY_POINT_URL at it, and tearDown stops the server and clears the mocks.
 * BuryingPointExample instead runs every call once with the real SDK initialised and logging to
 * stdout.
 */
package com.zendera.module_base.burypoint

import android.app.Activity
import com.cbd.buryingpoint.bean.BuryPointForViewShow
import com.cbd.buryingpoint.bean.BusyPointForClickVo
import com.cbd.buryingpoint.bean.PointType
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.zendera.module_base.config.SdkAccount
import io.mockk.every
import io.mockk.mockkStatic
import io.mockk.unmockkAll
import io.mockk.verify
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import stubs.BuryingPointServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BuryingPointConstantUtilsTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a fresh Activity on every access without moving it through create or resume, so
     * pageOpen and pageClose each get a separate instance.
     */
    private val activity get() = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * Port 0 lets the OS choose a free port; the URL is set when the instance is built, so it is
     * in place before any test body runs.
     */
    private val server = BuryingPointServer(0).also { SdkAccount.BURY_POINT_URL = it.url }

    init {
        mockkStatic(MobclickAgent::class)
    }

    @After
    fun tearDown() {
        server.stop()
        // Clears the static mock so stubbing from one test, such as the throwing one, cannot leak
        // into the next.
        unmockkAll()
    }

    /**
     * Waits up to 10 seconds for one upload; if none arrives, `!!` fails the test. It then checks
     * the action name and reads one field from the JSON in q, e.g. ac "button_click" with q
     * {"button":"buy"} returns "buy".
     */
    private fun upload(ac: String, key: String): String {
        val form = server.received.poll(10, TimeUnit.SECONDS)!!
        assertEquals(ac, form["ac"])
        return JSONObject(form["q"]!!).getString(key)
    }

    @Test
    fun userLoginEvent() {
        BuryingPointConstantUtils.userLoginEvent("WX", "u1")
        BuryingPointConstantUtils.userLoginEvent("u2")
        // The timeout makes verify keep retrying for up to 5 seconds instead of checking once; the
        // one-argument overload is expected to sign in with "PHONE".
        verify(timeout = 5000) {
            MobclickAgent.onProfileSignIn("WX", "u1")
            MobclickAgent.onProfileSignIn("PHONE", "u2")
        }
    }

    @Test
    fun userLogoutEvent() {
        BuryingPointConstantUtils.userLogoutEvent()
        verify { MobclickAgent.onProfileSignOff() }
    }

    @Test
    fun pageStartAndEnd() {
        BuryingPointConstantUtils.onPageStart("Home")
        BuryingPointConstantUtils.onPageEnd("Home")
        verify {
            MobclickAgent.onPageStart("Home")
            MobclickAgent.onPageEnd("Home")
        }
    }

    @Test
    fun viewShow() {
        BuryingPointConstantUtils.viewShow(context, BuryPointForViewShow(PointType.VIEW_SHOW, "banner"))
        verify { MobclickAgent.onEventObject(context, "view_show", mapOf("item_name" to "banner")) }
    }

    @Test
    fun viewShow_printsAFailureInsteadOfThrowing() {
        // Every onEventObject call now throws; the test passes only if viewShow does not let the
        // exception escape, here with a null item name.
        every { MobclickAgent.onEventObject(any(), any(), any()) } throws IllegalStateException("refused")
        BuryingPointConstantUtils.viewShow(context, BuryPointForViewShow(PointType.VIEW_SHOW, null))
    }

    @Test
    fun toMap_convertsNestedValuesAndSkipsNullAndEmpty() {
        // toMap is private, so it is reached by reflection and invoked on the object instance.
        val toMap = BuryingPointConstantUtils::class.java.getDeclaredMethod("toMap", JSONObject::class.java)
        toMap.isAccessible = true
        val json = JSONObject("""{"a":[1,[2,{"b":3}]],"o":{"k":"v"},"n":null,"e":""}""")
        // Nested arrays and objects become their list and map strings, e.g. [1,[2,{"b":3}]] gives
        // "[1, [2, {b=3}]]"; the null "n" and the empty "e" are left out.
        assertEquals(mapOf("a" to "[1, [2, {b=3}]]", "o" to "{k=v}"), toMap.invoke(BuryingPointConstantUtils, json))
    }

    @Test
    fun appOpen() {
        BuryingPointConstantUtils.app_open(context)
        assertEquals(context.packageName, upload("app_open", "package"))
    }

    @Test
    fun buttonClick() {
        BuryingPointConstantUtils.buttonClick(context, BusyPointForClickVo(PointType.CLICK, "buy"))
        assertEquals("buy", upload("button_click", "button"))
    }

    @Test
    fun pageOpen() {
        BuryingPointConstantUtils.pageOpen(activity, "Home", "Splash", "uuid", "7", "goods")
        assertEquals("7", upload("page_open", "item_id"))
    }

    @Test
    fun pageClose() {
        BuryingPointConstantUtils.pageClose(activity, "Home", "uuid", "12", "7", "goods")
        // The page field is expected to hold the activity's class name, here android.app.Activity.
        assertEquals(Activity::class.java.name, upload("page_close", "page"))
    }
}

/** The app's part, every job once, skipped by a plain `mvn test`: see README. */
@RunWith(RobolectricTestRunner::class)
class BuryingPointExample {
    @Test
    fun run() {
        val server = BuryingPointServer(0)
        SdkAccount.BURY_POINT_URL = server.url
        // Sends Android log output to stdout so the SDK's logs appear next to the server's prints.
        ShadowLog.stream = System.out
        UMConfigure.setLogEnabled(true)
        val context = RuntimeEnvironment.getApplication()
        // Initialises the real SDK before any call so the calls below go through it with logging
        // on.
        UMConfigure.init(context, SdkAccount.UM_APP_KEY, "example", UMConfigure.DEVICE_TYPE_PHONE, "")
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        BuryingPointConstantUtils.userLoginEvent("user-1")
        BuryingPointConstantUtils.onPageStart("Home")
        BuryingPointConstantUtils.viewShow(context, BuryPointForViewShow(PointType.VIEW_SHOW, "banner"))
        BuryingPointConstantUtils.app_open(context)
        BuryingPointConstantUtils.buttonClick(context, BusyPointForClickVo(PointType.CLICK, "buy"))
        BuryingPointConstantUtils.pageOpen(activity, "Home", "Splash", "uuid-1", "7", "goods")
        BuryingPointConstantUtils.pageClose(activity, "Home", "uuid-1", "1200", "7", "goods")
        BuryingPointConstantUtils.onPageEnd("Home")
        BuryingPointConstantUtils.userLogoutEvent()
        // Keeps the test alive for three seconds so output from work still in flight can print
        // before the runner exits.
        Thread.sleep(3000)
    }
}
