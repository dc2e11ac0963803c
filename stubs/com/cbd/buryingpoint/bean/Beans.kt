// Stand-in for the beans of com.cbd.buryingpoint, an outside library that no registry serves.
package com.cbd.buryingpoint.bean

enum class PointType(val typeName: String) { VIEW_SHOW("view_show"), CLICK("click") }

class BuryPointForViewShow(val pointType: PointType, val itemName: String?)

class BusyPointForClickVo(val pointType: PointType, val buttonName: String?)
