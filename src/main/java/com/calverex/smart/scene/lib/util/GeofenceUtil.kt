/*
 * Registers and removes geofences for scene conditions through two plugin services, acting only
 * when ThingBaseSdk reports a foreign account. Both services are looked up lazily and shared. The
 * operate service adds and removes fences. The other service fetches fences from remote, and those
 * fences are then handed to the operate service to be added again. Each public method wraps its
 * plugin calls in a catch for Throwable, so outcomes reach callers only through the optional
 * IResultCallback where one is given.
 */
package com.calverex.smart.scene.lib.util

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingGeoFenceOperatePlugin
import com.calverex.smart.interior.api.IThingGeoFencePlugin
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.condition.SceneCondition
import com.calverex.smart.scene.model.constant.GeofencingType
import com.calverex.smart.sdk.ThingBaseSdk
import com.calverex.smart.sdk.api.OnThingGeoFenceStatusListener
import com.calverex.smart.sdk.api.OnThingGeoFencesListener
import com.calverex.smart.sdk.bean.LocationInfo
import com.calverex.smart.sdk.bean.ThingGeoFence

object GeofenceUtil {
    /**
     * Looked up on first use. The null-safe calls below turn a missing plugin or instance into a
     * silent no-op.
     */
    private val geoFenceService by lazy {
        PluginManager.service(IThingGeoFencePlugin::class.java)
    }

    private val geoFenceOperateService by lazy {
        PluginManager.service(IThingGeoFenceOperatePlugin::class.java)
    }

    /**
     * Conditions with any other entity type, or calls for non-foreign accounts, return without
     * calling listener.
     */
    fun addGeofence(geofenceCondition: SceneCondition, listener: IResultCallback<Unit>? = null) {
        // entity type 10 is a geofence condition
        if (ThingBaseSdk.isForeignAccount() &&
            geofenceCondition.entityType == 10
        ) {
            // The trigger type comes from the third element of the first expr entry. Exit maps to
            // 2, inside and outside both map to 3, and an unrecognised value maps to 2. A null or
            // empty expr, a null first entry, or one with fewer than three elements gives 1.
            val triggerType = geofenceCondition.expr?.let {
                if (it.isNotEmpty()) {
                    return@let (it[0] as List<*>?)?.let {
                        if (it.size > 2) {
                            return@let when (it[2].toString()) {
                                GeofencingType.GEOFENCING_TYPE_ENTER.type -> 1
                                GeofencingType.GEOFENCING_TYPE_EXIT.type -> 2
                                GeofencingType.GEOFENCING_TYPE_INSIDE.type -> 3
                                GeofencingType.GEOFENCING_TYPE_OUTSIDE.type -> 3
                                else -> 2
                            }
                        }
                        return@let 1
                    } ?: 1
                }
                return@let 1
            } ?: 1

            // Missing extra info falls back to an empty address, coordinates of 0.0 and a radius
            // of 0.
            val info = LocationInfo()
            info.geoFenceId = geofenceCondition.entityId
            info.address = geofenceCondition.extraInfo?.geotitle ?: ""
            info.lat = geofenceCondition.extraInfo?.center?.get("latitude") ?: 0.0
            info.lng = geofenceCondition.extraInfo?.center?.get("longitude") ?: 0.0
            info.geoFenceRadius = geofenceCondition.extraInfo?.radius ?: 0

            try {
                // The second argument is 0 here and in resetGeofence. The plugin's failure is
                // passed on with its exception message.
                geoFenceOperateService?.geoFenceOperateInstance?.addGeoFence(triggerType, 0, info, object : OnThingGeoFenceStatusListener {
                    override fun onSuccess() {
                        listener?.onSuccess(Unit)
                    }

                    override fun onFail(e: Exception?) {
                        listener?.onError("",e?.message)
                    }
                })

            } catch (e: Throwable) {
                // A synchronous throw is only logged, and listener is not called.
                L.e("Geofence add fail", e?.message)
            }
        }
    }

    fun removeAllGeofence() {
        if (ThingBaseSdk.isForeignAccount()) {
            try {
                // Passing null means no result is reported to anyone.
                geoFenceOperateService?.geoFenceOperateInstance?.removeAllGeoFence(null)
            } catch (e: Throwable) {
                L.e("Geofence remove fail", e?.message)
            }
        }
    }

    fun removeGeofence(geofenceId: String, listener: IResultCallback<Unit>? = null) {
        try {
            // For non-foreign accounts nothing happens and listener is never called.
            if (ThingBaseSdk.isForeignAccount()) {
                geoFenceOperateService?.geoFenceOperateInstance?.removeGeoFence(
                    geofenceId,
                    object : OnThingGeoFenceStatusListener {
                        override fun onFail(e: Exception?) {
                            listener?.onError("",e?.message)
                        }

                        override fun onSuccess() {
                            listener?.onSuccess(Unit)
                        }
                    })
            }
        } catch (e: Throwable) {
            L.e("Geofence remove fail", e?.message)
        }
    }

    fun resetGeofence() {
        try {
            if (ThingBaseSdk.isForeignAccount()) {
                // Fetches remotely registered fences and, on success, adds the whole list through
                // the operate service. Fetch errors are ignored.
                geoFenceService?.geoFenceInstance?.batchRegisterGeoFenceFromRemote(object :
                    OnThingGeoFencesListener {
                    override fun onSuccess(geoFences: java.util.ArrayList<ThingGeoFence>?) {
                        try {
                            geoFenceOperateService?.geoFenceOperateInstance?.addAllGeoFence(geoFences, 0)
                        } catch (e: Throwable) {

                        }
                    }

                    override fun onError(error: String?) {

                    }
                })
            }
        } catch (e: Throwable) {
            L.e("Geofence reset fail", e?.message)
        }
    }
}
