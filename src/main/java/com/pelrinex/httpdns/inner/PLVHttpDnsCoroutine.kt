/*
 * Shared coroutine scope on the IO dispatcher for HttpDns background work such as delay
 * measurement.
 */
package com.pelrinex.httpdns.inner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * HttpDns 后台任务（预解析、延时测量）的协程作用域
 */
object PLVHttpDnsCoroutine {
    val testDelayScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
