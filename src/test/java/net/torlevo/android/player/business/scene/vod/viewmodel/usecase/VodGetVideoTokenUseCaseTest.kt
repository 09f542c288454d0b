package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.common.player.listener.callback.IPLVVodMediaTokenRequestListener
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCaseTest.Companion.tokenData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodGetVideoTokenUseCaseTest {

    private val f = VodTestFixture()
    private val useCase = VodGetVideoTokenUseCase(f.repo, f.mediator)
    private val requested = mutableListOf<String>()

    private fun answer(result: (String) -> Result<PLVVodVideoTokenVO>) {
        f.business.vodTokenRequestListener = object : IPLVVodMediaTokenRequestListener {
            override fun onRequestToken(mediaResource: PLVVodMediaResource, callback: (Result<PLVVodVideoTokenVO>) -> Unit) {
                requested += mediaResource.videoId
                Thread { callback(result("tk-${requested.size}")) }.start()
            }
        }
    }

    @Test
    fun tokenRequestedReusedAndDroppedAfterDisposableUse() = runBlocking {
        f.videoJson("""{"seed":1}""")
        answer { Result.success(PLVVodVideoTokenVO("net", tokenData(it, disposable = false))) }
        val first = useCase.getVideoToken()
        assertEquals("tk-1", first!!.tokenData.token)
        useCase.markTokenUsed()
        assertSame(first, useCase.getVideoToken())
        assertEquals(1, requested.size)

        // a token for another video is not reused
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("other", false, videoId = "zz_z"))
        answer { Result.success(PLVVodVideoTokenVO("net", tokenData(it, disposable = true))) }
        assertEquals("tk-2", useCase.getVideoToken()!!.tokenData.token)
        useCase.markTokenUsed()
        assertNull(f.mediator.currentVideoToken)
        assertEquals("tk-3", useCase.getVideoToken()!!.tokenData.token)
    }

    @Test
    fun noTokenNeededClearsTheStoredOne() = runBlocking {
        f.videoJson("""{"seed":0}""")
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("tk", false))
        assertNull(useCase.getVideoToken())
        assertNull(f.mediator.currentVideoToken)
        assertEquals(0, requested.size)
    }

    @Test
    fun failingListenerGivesTokenError() = runBlocking {
        f.videoJson("""{"seed":1}""")
        answer { Result.failure(IllegalStateException("denied")) }
        try {
            useCase.getVideoToken()
            fail()
        } catch (e: PLVMediaPlayerBusinessException) {
            assertEquals(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN, e.error)
        }
    }
}
