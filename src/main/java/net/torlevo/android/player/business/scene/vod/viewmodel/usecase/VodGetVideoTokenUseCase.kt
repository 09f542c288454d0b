/*
 * Supplies the video token that VOD playback needs and caches it in the shared data mediator so
 * later calls can reuse it. getVideoToken reads the current media resource and video JSON from the
 * mediator, clears the cache when no token is needed, and returns the cached token if it is valid
 * for the resource. Otherwise it requests a new token from the repository and stores it.
 * markTokenUsed and resetToken clear the same cached field, so the next getVideoToken call fetches
 * a fresh token.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import kotlinx.coroutines.coroutineScope
import net.torlevo.android.player.business.scene.common.model.api.vo.isNeedVideoToken
import net.torlevo.android.player.business.scene.common.model.api.vo.canUseTo
import net.torlevo.android.player.business.scene.common.model.api.vo.isValid
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.model.vo.PLVVodVideoTokenVO

/**
 * 获取点播视频token的 UseCase
 */
internal class VodGetVideoTokenUseCase(
    private val repo: PLVVodMediaPlayerRepo,
    private val mediator: PLVVodMediaPlayerDataMediator
) {

    /**
     * 获取视频 token.
     *
     * 先检查存储的视频 token 是否存在.
     * 如果本地存有 token, 则判断该 token 是否还在仍在时效内.
     * 如果前面两种情况都不满足, 则尝试请求新的 token.
     */
    @Throws(PLVMediaPlayerBusinessException::class)
    suspend fun getVideoToken(): PLVVodVideoTokenVO? = coroutineScope {
        // Both the resource and the video JSON must already be set in the mediator; if either is
        // null, the call throws ERROR_GET_VIDEO_TOKEN before any request is made.
        val vodMediaResource = mediator.vodMediaResource ?: throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN,
            "getVideoToken require media resource, but current media resource is null"
        )
        val vodVideoJsonVO = mediator.currentVideoJson?.value ?: throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN,
            "getVideoToken require video json, but current video json is null"
        )
        // 如果不需要 video token, 则清空本地 token 并返回
        if (!vodVideoJsonVO.isNeedVideoToken()) {
            // Clearing here stops a token cached for an earlier video from being reused later.
            mediator.currentVideoToken = null
            return@coroutineScope mediator.currentVideoToken
        }
        // 如果 token 不为空, 且有效, 切可以用到当前资源, 则返回 token
        if (mediator.currentVideoToken?.tokenData?.isValid() == true && mediator.currentVideoToken?.tokenData?.canUseTo(vodMediaResource) == true) {
            // Comparing with true treats a missing token or tokenData as unusable, so the code
            // falls through to a new request.
            return@coroutineScope mediator.currentVideoToken
        }
        // 如果 token 不符合条件, 则请求新的 token
        val videoToken = repo.getVideoToken(vodMediaResource) ?: throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GET_VIDEO_TOKEN,
            "getVideoToken, video token is null"
        )
        // Storing the token lets later calls and markTokenUsed see it.
        mediator.currentVideoToken = videoToken
        return@coroutineScope mediator.currentVideoToken
    }

    /**
     * 通知 token 已使用.
     *
     * 如果使用前该 token 是标记一次性使用的, 则使用后清空本地存储的数据, 无法再次使用该 token.
     */
    fun markTokenUsed() {
        // A missing token, or a null disposable flag, counts as not disposable, so the token is
        // kept.
        val isDisposable = mediator.currentVideoToken?.tokenData?.disposable == true
        if (isDisposable) {
            resetToken()
        }
    }

    /**
     * 重置 token.
     *
     * 调用该接口会清除存储的 token, 下次使用前会重新申请新的 token.
     */
    fun resetToken() {
        mediator.currentVideoToken = null
    }

}
