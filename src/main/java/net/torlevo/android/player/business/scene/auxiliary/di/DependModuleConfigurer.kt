/*
 * Registers factories for the auxiliary player's mediator, its three use cases, the group that
 * holds them and its view model into a DependModule, applied through invoke. Each factory passes
 * its params on to every get call, so all dependencies of one view model are resolved with the
 * same params. The view model takes the mediator and the grouped use cases. The data-source use
 * case reads its adapter from whatever get resolves for the mediator's nested Press type.
 */
package net.torlevo.android.player.business.scene.auxiliary.di

import net.torlevo.android.player.business.scene.auxiliary.model.mediator.PLVAuxiliaryMediaPlayerDataMediator
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.PLVAuxiliaryMediaPlayerViewModel
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase.AuxiliaryCountDownUseCase
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase.AuxiliaryLoadImageUseCase
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase.AuxiliaryMediaDataSourceUseCase
import net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase.PLVAuxiliaryMediaPlayerViewModelUseCases
import net.torlevo.android.player.sdk.foundation.di.DependModule

/**
 * The private constructor makes the companion's instance the only configurer.
 */
internal class DependModuleConfigurer private constructor() : (DependModule) -> Unit {

    override fun invoke(module: DependModule) {
        module.provide(PLVAuxiliaryMediaPlayerDataMediator::class.java) { params ->
            PLVAuxiliaryMediaPlayerDataMediator(
            )
        }
        module.provide(AuxiliaryCountDownUseCase::class.java) { params ->
            AuxiliaryCountDownUseCase(
            )
        }
        module.provide(AuxiliaryLoadImageUseCase::class.java) { params ->
            AuxiliaryLoadImageUseCase(
            )
        }
        // The adapter is read from the nested Press type resolved with the same params, not from
        // the mediator factory registered above.
        module.provide(AuxiliaryMediaDataSourceUseCase::class.java) { params ->
            AuxiliaryMediaDataSourceUseCase(
                auxiliaryMediaAdapter = get(PLVAuxiliaryMediaPlayerDataMediator.Press::class, params).auxiliaryMediaAdapter,
            )
        }
        // Bundles the three use cases so the view model takes a single useCases argument.
        module.provide(PLVAuxiliaryMediaPlayerViewModelUseCases::class.java) { params ->
            PLVAuxiliaryMediaPlayerViewModelUseCases(
                auxiliaryMediaDataSourceUseCase = get(AuxiliaryMediaDataSourceUseCase::class, params),
                auxiliaryLoadImageUseCase = get(AuxiliaryLoadImageUseCase::class, params),
                auxiliaryCountDownUseCase = get(AuxiliaryCountDownUseCase::class, params),
            )
        }
        module.provide(PLVAuxiliaryMediaPlayerViewModel::class.java) { params ->
            PLVAuxiliaryMediaPlayerViewModel(
                mediator = get(PLVAuxiliaryMediaPlayerDataMediator::class, params),
                useCases = get(PLVAuxiliaryMediaPlayerViewModelUseCases::class, params),
            )
        }
    }

    companion object {
        val instance = DependModuleConfigurer()
    }
}
