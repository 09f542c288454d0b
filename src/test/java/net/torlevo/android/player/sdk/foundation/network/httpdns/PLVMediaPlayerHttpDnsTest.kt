/*
 * Checks the HTTP DNS layer against localhost, using the system resolver as the reference. It
 * covers lookup and cached getIp, the manager's merging of system and HttpDns answers, and the
 * soft-max pick that favours low-delay results.
 */
package net.torlevo.android.player.sdk.foundation.network.httpdns

import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.sdk.foundation.lang.Duration
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.PLVHttpDnsManager
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DNS_RESOLVE_MAX_DELAY
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.DnsResolveResult
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.api.PickStrategySoftMax
import net.torlevo.android.player.sdk.foundation.network.httpdns.inter.testDelayTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVMediaPlayerHttpDnsTest {

    /**
     * The system resolver's localhost addresses are the expected set.
     */
    private val systemLocalhost = InetAddress.getAllByName("localhost").map { it.hostAddress }.toSet()

    @Test
    fun resolvesLocalhostAndPicksACachedIp() {
        assertTrue(PLVMediaPlayerHttpDns.lookup("localhost").all { it.isLoopbackAddress })
        var ip: String? = null
        // getIp returns null until an address is cached, so it is retried up to 50 times.
        for (i in 0 until 50) {
            ip = PLVMediaPlayerHttpDns.getIp("localhost") ?: continue.also { Thread.sleep(100) }
            break
        }
        assertTrue(ip in systemLocalhost)
        assertTrue(PLVMediaPlayerHttpDns.lookup("localhost").all { it.hostAddress in systemLocalhost })
    }

    @Test
    fun managerMergesAnswersWithoutDuplicates() {
        // A key makes the HttpDns service answer too. The half-second pause lets that later answer
        // arrive before the second query.
        PLVMediaPlayerHttpDns.setHttpDnsKey("account")
        runBlocking { PLVHttpDnsManager.getIpsAsync("localhost") }
        // the HttpDns service answers later with the same addresses
        Thread.sleep(500)
        val ips = runBlocking { PLVHttpDnsManager.getIpsAsync("localhost") }
        // Both sources return the same addresses, yet the merged list must hold no duplicates and
        // match the system set.
        assertEquals(ips.distinct(), ips)
        assertEquals(systemLocalhost, ips.toSet())
        // A name that cannot resolve gives an empty list, not an exception.
        assertEquals(emptyList<String>(), runBlocking { PLVHttpDnsManager.getIpsAsync("unknown.invalid") })
    }

    @Test
    fun delayIsMeasuredAndShortDelaysArePickedMostly() {
        assertTrue(testDelayTask("127.0.0.1") < DNS_RESOLVE_MAX_DELAY)

        fun result(ip: String, delayMillis: Long) = DnsResolveResult().apply {
            this.ip = ip
            delay = Duration.millis(delayMillis)
        }
        // One result with 2000 ms of delay and one with 0 ms. Over 200 picks, more than 190 must
        // be the fast one.
        val results = listOf(result("slow", 2000), result("fast", 0))
        val fastPicks = (1..200).count { PickStrategySoftMax.pick(results)?.ip == "fast" }
        assertTrue(fastPicks > 190)
        // An empty candidate list picks nothing.
        assertNull(PickStrategySoftMax.pick(emptyList()))
    }
}
