/*
 * Holds the auxiliary player's listener hooks: a replaceable image loader, an optional pre-advert
 * listener, three advert event streams and a flag for whether an advert is showing. destroy passes
 * the registry itself to MutableSource.disposeAllSource.
 */
package net.torlevo.android.player.business.scene.auxiliary.listener

import net.torlevo.android.common.libs.lang.state.MutableEvent
import net.torlevo.android.common.libs.lang.state.MutableSource
import net.torlevo.android.common.libs.lang.state.MutableState
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryImageLoader
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.IPLVAuxiliaryOnBeforeAdvertListener
import net.torlevo.android.player.business.scene.auxiliary.listener.callback.PLVAuxiliaryDefaultImageLoaderFactory
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryAdvertTimeLeftCountDownEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryOnFinishAdvertEvent
import net.torlevo.android.player.business.scene.auxiliary.listener.event.PLVAuxiliaryOnShowAdvertEvent

internal class PLVAuxiliaryMediaPlayerListenerRegistry : IPLVAuxiliaryMediaPlayerListenerRegistry {

    /**
     * Starts with the default loader, so images have a loader even if the caller never sets one.
     */
    override var imageLoader: IPLVAuxiliaryImageLoader = PLVAuxiliaryDefaultImageLoaderFactory.createDefault()

    /**
     * Null means no pre-advert callback is installed.
     */
    override var onBeforeAdvertListener: IPLVAuxiliaryOnBeforeAdvertListener? = null

    override val onShowAdvertEvent = MutableEvent<PLVAuxiliaryOnShowAdvertEvent>()

    override val onTimeLeftCountDownEvent = MutableEvent<PLVAuxiliaryAdvertTimeLeftCountDownEvent>()

    override val onFinishAdvertEvent = MutableEvent<PLVAuxiliaryOnFinishAdvertEvent>()

    override val advertShowingState = MutableState<Boolean>()

    /**
     * Call this when the auxiliary player is torn down; the whole registry is handed to
     * MutableSource.disposeAllSource.
     */
    fun destroy() {
        MutableSource.disposeAllSource(this)
    }
}
