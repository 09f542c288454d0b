package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 域名解析所用的协程作用域
 */
val dnsServiceCoroutine = CoroutineScope(SupervisorJob() + Dispatchers.IO)
