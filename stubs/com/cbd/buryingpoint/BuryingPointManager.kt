// Stand-in for com.cbd.buryingpoint, an outside library that no registry serves: it builds each
// event's JSON from its input, with only the members module_base calls.
package com.cbd.buryingpoint

import android.app.Activity
import android.content.Context
import com.cbd.buryingpoint.bean.BuryPointForViewShow
import com.cbd.buryingpoint.bean.BusyPointForClickVo
import org.json.JSONObject

object BuryPageQuery {
    fun queryPage(pageName: String?) = pageName.orEmpty()
}

object BuryingPointManager {
    fun getInstance() = this

    fun viewShow(vo: BuryPointForViewShow) = JSONObject().put("item_name", vo.itemName)

    fun appOpen(context: Context?) = JSONObject().put("package", context?.packageName)

    fun buttonClick(vo: BusyPointForClickVo, context: Context?) =
        appOpen(context).put("event", vo.pointType.typeName).put("button", vo.buttonName)

    fun pageOpen(activity: Activity, itemId: String?, itemName: String?) =
        appOpen(activity).put("page", activity.javaClass.name).put("item_id", itemId).put("item_name", itemName)

    fun pageClose(activity: Activity, itemId: String?, itemName: String?) = pageOpen(activity, itemId, itemName)
}
