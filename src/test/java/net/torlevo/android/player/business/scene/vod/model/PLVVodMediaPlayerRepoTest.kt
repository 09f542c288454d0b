package net.torlevo.android.player.business.scene.vod.model

import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVVodMediaPlayerRepoTest {

    @Test
    fun rememberedProgressCountsOnlyTenSecondsAwayFromBothEnds() = runBlocking {
        val f = VodTestFixture(videoId = "b0u1n2d3s4_${System.nanoTime()}")
        f.videoJson("""{"duration":"60"}""")
        val found = listOf(9_999L, 10_000L, 50_000L, 50_001L).map {
            f.repo.updatePlayProgress(f.resource, it)
            f.repo.getPlayProgress(f.resource, searchNetworkProgress = false)
        }
        assertEquals(listOf(null, 10_000L, 50_000L, null), found)
        f.videoJson("""{}""")
        f.repo.updatePlayProgress(f.resource, 30_000L)
        assertEquals(null, f.repo.getPlayProgress(f.resource, searchNetworkProgress = false))
    }
}
