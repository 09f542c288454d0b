/*
 * Network helpers. One registers a listener that fires when the default network changes. The other
 * is a guard that throws IOException when offline, the exception type ElogRetryAction retries on.
 */
package net.torlevo.android.player.sdk.foundation.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import java.io.IOException
import net.torlevo.android.player.sdk.PLVDeviceManager

/**
 * 网络状态管理
 */
object PLVNetworkManager {

    /**
     * 注册网络变化监听，默认网络可用或断开时回调
     */
    fun registerNetworkChangeListener(listener: () -> Unit) {
        // With no application context or no ConnectivityManager, the call returns silently and no
        // listener is registered.
        val connectivityManager = PLVApplicationContext.applicationContext
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        // Gaining and losing the default network both call the same listener, which gets no
        // argument, so it must query connectivity itself.
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = listener()
            override fun onLost(network: Network) = listener()
        })
    }
}

/**
 * 确认网络已连接，未连接时抛出 [IOException]
 */
fun ensureNetworkConnected() {
    if (!PLVDeviceManager.isNetworkConnected()) {
        throw IOException("network is not connected")
    }
}
