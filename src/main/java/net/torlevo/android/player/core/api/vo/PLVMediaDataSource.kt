package net.torlevo.android.player.core.api.vo

/**
 * 播放数据源
 */
abstract class PLVMediaDataSource
