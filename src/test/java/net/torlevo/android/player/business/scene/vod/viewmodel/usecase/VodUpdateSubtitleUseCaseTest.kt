/*
 * Builds two temporary SRT tracks and a video JSON with double subtitles enabled. It then checks
 * that VodUpdateSubtitleUseCase publishes the available tracks, the shown tracks and the cue texts
 * for the current progress. Texts are polled with awaitMain because updates arrive asynchronously
 * after each progress or selection change.
 */
package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.io.File
import net.torlevo.android.player.business.scene.common.player.awaitMain
import net.torlevo.android.player.business.scene.vod.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodUpdateSubtitleUseCaseTest {

    private val f = VodTestFixture()

    /**
     * Cue i spans i*2 to i*2+2 seconds. With two texts, the first covers 0–2 s and the second 2–4
     * s.
     */
    private fun srt(vararg texts: String) = File.createTempFile("sub", ".srt").apply {
        writeText(texts.mapIndexed { i, t -> "${i + 1}\n00:00:0${i * 2},000 --> 00:00:0${i * 2 + 2},000\n$t\n" }.joinToString("\n"))
    }.path

    private fun assertTexts(vararg expected: String) = awaitMain { f.business.vodCurrentSubTitleTexts.value?.map { it.text } == expected.toList() }

    @Test
    fun subtitleTextsFollowTheProgress() {
        // The third srt entry has no url, and match_srt puts zh on top and en at the bottom.
        f.videoJson(
            """{"player":{"subtitlesEnabled":"true","subtitlesDoubleEnabled":"true","subtitlesDoubleDefault":"true"},
            "srt":[{"title":"en","url":"${srt("hello", "world")}"},{"title":"zh","url":"${srt("ni hao", "shi jie")}"},{"title":"x"}],
            "match_srt":[{"position":"top","title":"zh"},{"position":"bottom","title":"en"}]}"""
        )
        val useCase = VodUpdateSubtitleUseCase(f.scope, f.mediator, f.repo)
        useCase.startUpdateSubtitle()
        awaitMain { f.business.supportSubtitleSetting.value != null }
        val setting = f.business.supportSubtitleSetting.value!!
        // The track without a url is left out of the available list.
        assertEquals(listOf("en", "zh"), setting.availableSubtitles.map { it.name })
        // Double subtitles are on by default, so both tracks are shown in match_srt order, top
        // first.
        assertEquals(listOf("zh", "en"), f.business.currentShowSubTitles.value!!.map { it.name })

        // At 2.5 s each track is in its second cue, listed zh then en.
        f.state.progressState.setValue(2_500L)
        assertTexts("shi jie", "world")
        // Keeping only the first available track (en) leaves a single text.
        useCase.setShowSubtitles(setting.availableSubtitles.take(1))
        assertTexts("world")
        f.state.progressState.setValue(500L)
        assertTexts("hello")
        useCase.stopUpdateSubtitle()
    }
}
