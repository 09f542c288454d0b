package net.torlevo.android.player.business.scene.auxiliary.viewmodel.usecase

/**
 * 辅助播放器 view model 使用的 use case
 */
class PLVAuxiliaryMediaPlayerViewModelUseCases(
    val auxiliaryMediaDataSourceUseCase: AuxiliaryMediaDataSourceUseCase,
    val auxiliaryLoadImageUseCase: AuxiliaryLoadImageUseCase,
    val auxiliaryCountDownUseCase: AuxiliaryCountDownUseCase,
)
