/*
 * Reads individual flags from a scene attribute bit mask, and each test checks that its bit is set
 * in attr.
 */
package com.calverex.scene.core.tool

class AttributeParse(private val attr:Int) {

    //是否置顶
    fun isStickyOnTop():Boolean{
        // Example: attr 20 has bits 4 and 16 set, so this check and isBoundForPanel both return
        // true.
        return ATTR_STICKY_ON_TOP == (attr and ATTR_STICKY_ON_TOP)
    }


    //当前面板是否绑定了控制面板
    fun isBoundForPanel():Boolean{
        return ATTR_BIND_FOR_PANEL == (attr and ATTR_BIND_FOR_PANEL)
    }


    //前置条件
    fun hasPreCondition():Boolean{
        return 32 == (attr and 32)
    }

    fun isBoundForWifiPanel():Boolean{
        return 64 == (attr and 64)
    }

    fun isLocalLinkage():Boolean{
        return 128 == (attr and 128)
    }


    fun isNewLocalScene():Boolean{
        return 1024 == (attr and 1024)
    }

    companion object{
        private const val ATTR_STICKY_ON_TOP = 4
        private const val ATTR_BIND_FOR_PANEL = 16
    }

}
