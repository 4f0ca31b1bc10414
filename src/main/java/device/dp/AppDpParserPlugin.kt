/*
 * Keeps one cached DeviceDpParser per device or group and hands it to callers. Device ids and
 * group ids (the numeric group id turned into text) share a single map, and every method locks on
 * that map. update resolves the product bean, creates the parser the first time an id is seen and
 * refreshes it from the bean's current dps and names. getParser builds a missing entry lazily: it
 * tries the device cache first, then the group cache. remove and removeAll only drop entries, so
 * the next getParser for that id rebuilds the parser from scratch.
 */
package device.dp

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.dp.parser.api.IDeviceDpParser
import com.calverex.smart.interior.api.IAppDpParserPlugin
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import com.calverex.smart.sdk.bean.ProductBean
import java.util.concurrent.ConcurrentHashMap

object AppDpParserPlugin : IAppDpParserPlugin {

   private val devicePlugin: IThingDevicePlugin by lazy { PluginManager.service(IThingDevicePlugin::class.java) }
   private val groupPlugin: IThingGroupPlugin by lazy { PluginManager.service(IThingGroupPlugin::class.java) }
   /**
    * Only the two update methods insert into this map, and both store DeviceDpParser instances,
    * which is why the casts below hold.
    */
   private val parserCache: ConcurrentHashMap<String, IDeviceDpParser> by lazy { ConcurrentHashMap() }

   private fun resolveProductBean(deviceBean: DeviceBean): ProductBean? {
      return devicePlugin.thingSmartDeviceInstance.getProductBeanByVer(
         deviceBean.productId,
         deviceBean.productVer
      )
   }

   private fun resolveGroupProductBean(groupBean: GroupBean): ProductBean? {

      L.i("DeviceDpParser", "update groupBean :${groupBean.name} ,groupBean.pid:${groupBean.productId},groupBean.pv:${groupBean.productVer}")

      return devicePlugin.thingSmartDeviceInstance.getProductBeanByVer(
         groupBean.productId,
         groupBean.productVer
      )
   }

   override fun update(deviceBean: DeviceBean): IDeviceDpParser {
      synchronized(parserCache) {
         val did = deviceBean.devId
         // The bean's own product bean wins; only when it is null is it looked up by product id
         // and product version.
         val productBean = deviceBean.productBean ?: resolveProductBean(deviceBean)
         val parser = parserCache[did] as DeviceDpParser? ?: DeviceDpParser().also {
            parserCache[did] = it
         }

         // The logged flag is true when no product bean could be found, and then refresh leaves
         // the parser unchanged.
         L.e("DeviceDpParser", "update deviceBean${deviceBean.name} :${productBean == null}")
         // A failing refresh is only logged, and the parser is still returned in whatever state
         // refresh had reached.
         try {
            // Null dps or names become empty maps, because refresh takes a non-null dps map.
            val dps = deviceBean.dps ?: hashMapOf<String, Any>()
            val dpName = deviceBean.dpName ?: hashMapOf<String, String>()

            parser.refresh(
               productBean,
               dps,
               dpName,
               devicePlugin.thingSmartDeviceInstance.getStandardProductConfig(deviceBean.productId)
            )
         } catch (e: Exception) {
            L.e("device-DpParser", "update device dp parser failed", e)
         }
         // The parser stays cached even when refresh returned early for lack of a product bean.
         return parser
      }
   }

   override fun update(groupBean: GroupBean): IDeviceDpParser {
      synchronized(parserCache) {
         // Turning the id into text lets group parsers sit in the same map as device parsers.
         val gid = groupBean.id.toString()
         // Unlike devices, groups always get their product bean from the lookup by product id and
         // version.
         val productBean = resolveGroupProductBean(groupBean)
         val parser = parserCache[gid] as DeviceDpParser? ?: DeviceDpParser().also {
            parserCache[gid] = it
         }

         L.i("DeviceDpParser", "update groupBean :${groupBean.name} ,groupBean.productId: ${groupBean.productId},productbean is null:${productBean == null}")
         if(productBean!=null){
            L.i("DeviceDpParser", "update groupBean :${groupBean.name} ,productbean.id:${productBean.id} ,productbean.schemaInfo:${productBean.schemaInfo},productbean.shortcut:${productBean.shortcut}")
         }

         try {
            val dps = groupBean.dps ?: hashMapOf<String, Any>()
            val dpName = groupBean.dpName ?: hashMapOf<String, String>()

            parser.refresh(
               productBean,
               dps,
               dpName,
               devicePlugin.thingSmartDeviceInstance.getStandardProductConfig(groupBean.productId)
            )
         } catch (e: Exception) {
            L.e("group-DpParser", "update groupBean dp parser failed", e)
         }
         return parser
      }
   }

   override fun getParser(id: String): IDeviceDpParser? {
      synchronized(parserCache) {

         // The nested update calls lock the same monitor again, which works because JVM monitors
         // are reentrant.
         if (parserCache[id] == null) {
            // 没有拿到parser 则初始化更新一次
            val device = devicePlugin.thingSmartDeviceInstance.getDev(id)
            if (device!=null){
               L.i("AppDpParser", "getParser is  null  update  to  new dev Parser ")
               update(device)
            }else{
               try{
                  // An id that is not numeric makes toLong throw, and the catch below turns that
                  // into a log line and a null result.
                  val group = groupPlugin.groupCacheInstance.getGroupBean(id.toLong())
                  if (group!=null){
                     L.i("AppDpParser", "getParser is  null  update  to  new group Parser ")
                     update(group)
                  }else{
                     L.i("AppDpParser", "getParser is  null  update  to  new Parser ,but groupbean is null")
                  }

               }catch (e:Exception){
                  L.e("AppDpParser", "getParser ${e.message}")
               }
            }
         }
         // This is null when neither a device nor a group with this id is cached.
         return parserCache[id]
      }
   }

   override fun remove(id: String) {
      synchronized(parserCache) {
         parserCache.remove(id)
      }
   }

   override fun removeAll(ids: List<String>) {
      synchronized(parserCache) {
         for (id in ids) {
            parserCache.remove(id)
         }
      }
   }
}
