/*
 * The declaration order is the play order, so ordinal comparisons follow the playback sequence.
 */
package net.torlevo.android.player.business.scene.common.model.vo

/**
 * 播放阶段，按播放先后排列
 */
enum class PLVMediaPlayStage {
    HEAD_ADVERT,
    PLAYER_OPENING,
    MAIN_CONTENT,
    PLAYER_ENDING,
    TAIL_ADVERT,
    END_STAGE,
}
