package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

/**
 * 读取 pdx 加密数据，返回 body 字段解码后的内容
 */
internal suspend fun readPdx(useCase: VodMediaDataSourceUseCase, url: String): ByteArray? =
    useCase.repo.getPdxBytes(url)
