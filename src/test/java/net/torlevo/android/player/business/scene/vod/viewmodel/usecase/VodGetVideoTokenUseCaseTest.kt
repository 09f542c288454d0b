/*
 * Tests VodGetVideoTokenUseCase on a VodTestFixture whose token listener answers from a new
 * thread. With seed 1 in the video JSON, a token is requested and kept in the mediator. It is
 * reused while it belongs to the current video, and a disposable one is removed by markTokenUsed.
 * With seed 0 no token is asked for and any stored one is cleared, and a failed answer comes out
 * as ERROR_GET_VIDEO_TOKEN.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.model.vo.PLVVodMediaResource
import net.torlevo.android.player.business.scene.common.player.error.*
import net.torlevo.android.player.business.scene.common.player.listener.callback.IPLVVodMediaTokenRequestListener
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCaseTest.Companion.tokenData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodGetVideoTokenUseCaseTest {

    private val f = VodTestFixture()
    private val useCase = VodGetVideoTokenUseCase(f.repo, f.mediator)
    /**
     * Each answer's token text carries this count, so tk-1, tk-2 and tk-3 show how many requests
     * were made.
     */
    private var requests = 0

    /** Answers on another thread; null fails. */
    private fun answer(disposable: Boolean?) {
        f.business.vodTokenRequestListener = object : IPLVVodMediaTokenRequestListener {
            override fun onRequestToken(mediaResource: PLVVodMediaResource, callback: (Result<PLVVodVideoTokenVO>) -> Unit) {
                val token = PLVVodVideoTokenVO("net", tokenData("tk-${++requests}", disposable ?: false))
                // Answering on another thread makes getVideoToken wait for the callback rather
                // than rely on one made inline.
                Thread { callback(if (disposable == null) Result.failure(IllegalStateException()) else Result.success(token)) }.start()
            }
        }
    }

    @Test
    fun tokenRequestedReusedAndDroppedAfterDisposableUse() = runBlocking {
        f.videoJson("""{"seed":1}""")
        answer(false)
        val first = useCase.getVideoToken()!!
        useCase.markTokenUsed()
        assertSame(first, useCase.getVideoToken())
        // markTokenUsed keeps a token that is not disposable, so the second call returns the same
        // object and sends no request.
        assertEquals(1, requests)

        // one for another video is not reused; a disposable one goes after use
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("other", false, videoId = "zz_z"))
        answer(true)
        assertEquals("tk-2", useCase.getVideoToken()!!.tokenData.token)
        useCase.markTokenUsed()
        // Once used, the disposable token is removed from the mediator, so the next call asks
        // again.
        assertNull(f.mediator.currentVideoToken)
        assertEquals("tk-3", useCase.getVideoToken()!!.tokenData.token)
    }

    @Test
    fun noTokenNeededClearsTheStoredOne() = runBlocking {
        f.videoJson("""{"seed":0}""")
        f.mediator.currentVideoToken = PLVVodVideoTokenVO("net", tokenData("tk", false))
        assertNull(useCase.getVideoToken())
        assertNull(f.mediator.currentVideoToken)
    }

    @Test
    fun failingListenerGivesTokenError() = runBlocking {
        f.videoJson("""{"seed":1}""")
        answer(null)
        // The failure is thrown as PLVMediaPlayerBusinessException rather than returned as null.
        val error = runCatching { useCase.getVideoToken() }.exceptionOrNull() as PLVMediaPlayerBusinessException
        assertEquals(PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN, error.error)
    }
}
