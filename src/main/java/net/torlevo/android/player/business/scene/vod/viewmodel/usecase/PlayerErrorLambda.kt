/*
 * Turns a player error event into a thrown business exception with ERROR_GENERAL_PLAYER_ERROR. The
 * message carries the event's what and extra codes, so what=1 and extra=-1004 give "player error
 * what=[1], extra=[-1004]". Invoking it never returns normally.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import net.torlevo.android.player.business.scene.auxiliary.listener.event.EventStringBuilder
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessError
import net.torlevo.android.player.business.scene.common.player.error.PLVMediaPlayerBusinessException
import net.torlevo.android.player.core.api.listener.event.PLVMediaPlayerOnErrorEvent

internal class PlayerErrorLambda(private val event: PLVMediaPlayerOnErrorEvent) {
    suspend operator fun invoke() {
        throw PLVMediaPlayerBusinessException(
            PLVMediaPlayerBusinessError.ERROR_GENERAL_PLAYER_ERROR,
            EventStringBuilder.create("player error what=[")
                .append(event.what)
                .append("], extra=[")
                .append(event.extra)
                .append(']')
                .toString(),
        )
    }
}
