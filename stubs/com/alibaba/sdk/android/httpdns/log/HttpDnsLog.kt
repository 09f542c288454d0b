// Stand-in for the log switch of the HTTPDNS client library (com.alibaba.sdk.android.httpdns.log).
package com.alibaba.sdk.android.httpdns.log

import android.util.Log

object HttpDnsLog {
    @Volatile
    private var enabled = false

    @JvmStatic
    fun enable(enable: Boolean) {
        enabled = enable
    }

    internal fun log(msg: String) {
        if (enabled) Log.d("HttpDns", msg)
    }
}
