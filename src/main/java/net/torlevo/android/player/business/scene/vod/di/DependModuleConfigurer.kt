/*
 * Registers the factory lambdas that build the on-demand player's object graph inside a dependency
 * module. The mediator, coroutine scope and auxiliary binding bridge are built with no
 * dependencies. The local and network data sources take the mediator, and the repo takes the
 * mediator and both sources. The use cases are built from the repo and the mediator, and some also
 * take the coroutine scope or other use cases. Every nested get passes the same params along, so a
 * whole graph is resolved with the caller's parameters.
 */
package net.torlevo.android.player.business.scene.vod.di

import net.torlevo.android.player.business.scene.vod.model.PLVVodMediaPlayerRepo
import net.torlevo.android.player.business.scene.vod.model.datasource.PLVVodMediaLocalDataSource
import net.torlevo.android.player.business.scene.vod.model.datasource.PLVVodMediaNetworkDataSource
import net.torlevo.android.player.business.scene.vod.model.mediator.PLVVodMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.vod.viewmodel.coroutine.PLVVodMediaPlayerCoroutineScope
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodAuxiliaryBindingBridge
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodGetVideoTokenUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaDataSourceUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodMediaInfoUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodPlayerErrorHandleUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodQosTraceUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodRememberPlayProgressUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodUpdateSubtitleUseCase
import net.torlevo.android.player.business.scene.vod.viewmodel.usecase.VodViewLogUseCase
import net.torlevo.android.player.sdk.foundation.di.DependModule

/**
 * 点播播放器的依赖：一个作用域内的数据中介、协程作用域、数据源、仓库、用例与辅助播放器绑定桥各一个
 */
internal class DependModuleConfigurer private constructor() : (DependModule) -> Unit {

    /**
     * The get calls sit inside lambdas, so they run only when a factory is invoked, not while
     * these registrations are made.
     */
    override fun invoke(module: DependModule) {
        // Every other factory below asks for the mediator, so objects built with the same params
        // share whatever instance the module returns for it.
        module.provide(PLVVodMediaPlayerDataMediator::class.java) { params ->
            PLVVodMediaPlayerDataMediator()
        }
        // Handed to five use cases: play progress, error handling, QoS, subtitles and view log.
        module.provide(PLVVodMediaPlayerCoroutineScope::class.java) { params ->
            PLVVodMediaPlayerCoroutineScope()
        }
        // Only the data source use case needs the bridge.
        module.provide(VodAuxiliaryBindingBridge::class.java) { params ->
            VodAuxiliaryBindingBridge()
        }
        // The local and network sources get only the mediator, and the repo combines them.
        module.provide(PLVVodMediaLocalDataSource::class.java) { params ->
            PLVVodMediaLocalDataSource(mediator = get(PLVVodMediaPlayerDataMediator::class, params))
        }
        module.provide(PLVVodMediaNetworkDataSource::class.java) { params ->
            PLVVodMediaNetworkDataSource(mediator = get(PLVVodMediaPlayerDataMediator::class, params))
        }
        // The repo's constructor is internal, so this module-side factory is where it gets built.
        module.provide(PLVVodMediaPlayerRepo::class.java) { params ->
            PLVVodMediaPlayerRepo(
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
                localDataSource = get(PLVVodMediaLocalDataSource::class, params),
                networkDataSource = get(PLVVodMediaNetworkDataSource::class, params),
            )
        }
        // The media info and token use cases need the repo and mediator but no coroutine scope.
        module.provide(VodMediaInfoUseCase::class.java) { params ->
            VodMediaInfoUseCase(
                repo = get(PLVVodMediaPlayerRepo::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
            )
        }
        module.provide(VodGetVideoTokenUseCase::class.java) { params ->
            VodGetVideoTokenUseCase(
                repo = get(PLVVodMediaPlayerRepo::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
            )
        }
        module.provide(VodRememberPlayProgressUseCase::class.java) { params ->
            VodRememberPlayProgressUseCase(
                coroutineScope = get(PLVVodMediaPlayerCoroutineScope::class, params),
                repo = get(PLVVodMediaPlayerRepo::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
            )
        }
        // This is the deepest factory. It resolves the media info and play-progress use cases,
        // which in turn resolve the repo, both sources, the mediator and the scope.
        module.provide(VodMediaDataSourceUseCase::class.java) { params ->
            VodMediaDataSourceUseCase(
                repo = get(PLVVodMediaPlayerRepo::class, params),
                mediaInfoUseCase = get(VodMediaInfoUseCase::class, params),
                rememberPlayProgressUseCase = get(VodRememberPlayProgressUseCase::class, params),
                vodAuxiliaryBindingBridge = get(VodAuxiliaryBindingBridge::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
            )
        }
        // Error handling is the only use case built without the repo.
        module.provide(VodPlayerErrorHandleUseCase::class.java) { params ->
            VodPlayerErrorHandleUseCase(
                coroutineScope = get(PLVVodMediaPlayerCoroutineScope::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
            )
        }
        // The QoS, subtitle and view-log use cases all take scope, mediator and repo. Named
        // arguments keep their differing parameter orders harmless.
        module.provide(VodQosTraceUseCase::class.java) { params ->
            VodQosTraceUseCase(
                coroutineScope = get(PLVVodMediaPlayerCoroutineScope::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
                repo = get(PLVVodMediaPlayerRepo::class, params),
            )
        }
        module.provide(VodUpdateSubtitleUseCase::class.java) { params ->
            VodUpdateSubtitleUseCase(
                coroutineScope = get(PLVVodMediaPlayerCoroutineScope::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
                repo = get(PLVVodMediaPlayerRepo::class, params),
            )
        }
        module.provide(VodViewLogUseCase::class.java) { params ->
            VodViewLogUseCase(
                coroutineScope = get(PLVVodMediaPlayerCoroutineScope::class, params),
                repo = get(PLVVodMediaPlayerRepo::class, params),
                mediator = get(PLVVodMediaPlayerDataMediator::class, params),
            )
        }
    }

    /**
     * The private constructor makes instance the only configurer; the module declaration passes it
     * to dependModule.
     */
    companion object {
        val instance = DependModuleConfigurer()
    }
}
