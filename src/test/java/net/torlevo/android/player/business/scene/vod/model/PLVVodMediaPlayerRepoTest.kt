/*
 * Exercises PLVVodMediaPlayerRepo against the local PLVPlatformServer. One test reads the video
 * JSON from the network, lays out a finished download of the same video, and checks that the repo
 * then builds the JSON and token from the local files. The other checks which progress source
 * wins, and which saved progress values are too close to either end to be returned.
 */
package net.torlevo.android.player.business.scene.vod.model

import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.model.vo.PLVMediaBitRate
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.stubs.platform.PLVPlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVVodMediaPlayerRepoTest {

    private val vid = "e1a2b3c4d5f0000000000000000000a1_e"

    @Test
    fun videoJsonFromNetworkThenFromLocalDownload() = runBlocking {
        val base = PLVPlatformServer.start()
        val root = Files.createTempDirectory("vod").toFile()
        val f = VodTestFixture(vid, listOf(root.path))
        // Read while the download root is still empty, so this comes from the network and supplies
        // the hls list to compare against.
        val network = f.repo.getVideoJson(f.resource)!!

        // a download: encrypted json, checksums as token, .link to a playlist
        val dir = f.download(root, PLVMediaBitRate.VOD_SUPER)
        dir.resolve("${dir.name}.json").writeText(URL("$base/player.torlevo.net/videojson/$vid.json").readText())
        dir.resolve("${dir.name}.checksums").writeText("local-checksum")
        val playlist = root.resolve("elsewhere.m3u8").apply { writeText("#EXTM3U") }
        dir.resolve("${vid.substringBefore("_")}_3.m3u8.link").writeText(playlist.path)
        val local = f.repo.getVideoJson(f.resource)!!
        // The first two hls entries stay as the network gave them. The third, for this download's
        // rate, becomes the path that the .link file names.
        assertEquals(listOf(network.hls!![0], network.hls!![1], playlist.path), local.hls)
        val token = f.repo.getVideoToken(f.resource)!!
        // A local token carries the fixed host local, and the .checksums text serves as its token.
        assertEquals("local" to "local-checksum", token.serverHost to token.tokenData.token)
    }

    @Test
    fun progressFromNetworkFirstAndOnlyTenSecondsFromBothEnds() = runBlocking {
        PLVPlatformServer.start()
        val f = VodTestFixture(vid, viewerId = "viewer01")
        f.business.vodVideoJson.setValue(f.repo.getVideoJson(f.resource))
        f.repo.updatePlayProgress(f.resource, 50_000L)
        assertEquals(30_000L, f.repo.getPlayProgress(f.resource, searchNetworkProgress = true))
        assertEquals(50_000L, f.repo.getPlayProgress(f.resource, searchNetworkProgress = false))

        // With a duration of 60, kept progress must lie between 10 000 and 60 000 minus 10 000,
        // which is 50 000. The bounds themselves read back, while 9 999 and 50 001 give null.
        f.videoJson("""{"duration":"60"}""")
        val found = listOf(9_999L, 10_000L, 50_000L, 50_001L).map {
            f.repo.updatePlayProgress(f.resource, it)
            f.repo.getPlayProgress(f.resource, searchNetworkProgress = false)
        }
        assertEquals(listOf(null, 10_000L, 50_000L, null), found)
    }
}
