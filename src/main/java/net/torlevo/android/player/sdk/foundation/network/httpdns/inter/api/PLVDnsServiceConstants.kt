package net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api

import net.torlevo.android.player.sdk.foundation.lang.Duration

/**DNS解析最大耗时*/
internal val DNS_RESOLVE_MAX_DELAY = Duration.seconds(2)
