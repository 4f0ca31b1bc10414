package com.calverex.sdk.device

import android.content.Context
import android.net.ConnectivityManager
import java.net.InetAddress

/**
 * Finds the network that routes to an address (the device's AP), by the routes of each network.
 */
object NetworkHandleResolver {
    /** The handle of the network with a route to ip, or -1 when none has one. */
    fun resolveNetworkHandle(context: Context, ip: String?): Long {
        if (ip.isNullOrBlank()) return -1L
        val address = try {
            InetAddress.getByName(ip)
        } catch (e: Exception) {
            return -1L
        }
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.allNetworks.firstOrNull { network ->
            manager.getLinkProperties(network)?.routes?.any { !it.isDefaultRoute && it.matches(address) } == true
        }?.networkHandle ?: -1L
    }
}
