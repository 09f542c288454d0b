/*
 * Checks that the asynchronous lookup answers with the host name itself while nothing is cached,
 * and with a resolved IPv4 address once the lookup completes, so the test polls for that later
 * answer.
 */
package com.pelrinex.httpdns.inner

import java.net.Inet4Address
import java.net.InetAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PLVHttpDnsServiceTest {

    /**
     * The IPv4 addresses the JVM itself gives for localhost, which the service's answers must
     * match.
     */
    private val ipv4 = InetAddress.getAllByName("localhost").filterIsInstance<Inet4Address>().map { it.hostAddress }

    private fun awaitIp(service: PLVHttpDnsService, host: String): String {
        // Polls at most 50 times, 100 ms apart, so about 5 s; on timeout it returns the host,
        // which then fails the membership check.
        repeat(50) {
            val ip = service.getIpByHostAsync(host)
            if (ip != host) return ip
            Thread.sleep(100)
        }
        return host
    }

    @Test
    fun answersHostFirstAndResolvedAddressLater() {
        val service = PLVHttpDnsService(RuntimeEnvironment.getApplication(), "account")
        // Nothing cached (the address comes through the callback later): the host itself
        assertEquals("unknown.invalid", service.getIpByHostAsync("unknown.invalid"))
        assertTrue(awaitIp(service, "localhost") in ipv4)
        assertEquals(ipv4, service.getIpsByHostAsync("localhost").toList())
    }
}
