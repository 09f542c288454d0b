package net.torlevo.android.player.business.scene.vod.viewmodel.usecase

import java.io.File
import net.torlevo.android.player.business.scene.vod.VodTestFixture
import net.torlevo.android.player.business.scene.vod.idleMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VodUpdateSubtitleUseCaseTest {

    private val f = VodTestFixture()

    private fun srt(vararg texts: String) = File.createTempFile("sub", ".srt").apply {
        writeText(texts.mapIndexed { i, t -> "${i + 1}\n00:00:0${i * 2},000 --> 00:00:0${i * 2 + 2},000\n$t\n" }.joinToString("\n"))
    }.path

    private fun <T> await(read: () -> T?): T? {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            idleMain()
            read()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun assertTexts(vararg expected: String) {
        val shown = { f.business.vodCurrentSubTitleTexts.value?.map { it.text } }
        await { shown().takeIf { it == expected.toList() } }
        assertEquals(expected.toList(), shown())
    }

    @Test
    fun subtitleTextsFollowTheProgress() {
        f.videoJson(
            """{"player":{"subtitlesEnabled":"true","subtitlesDoubleEnabled":"true","subtitlesDoubleDefault":"true"},
            "srt":[{"title":"en","url":"${srt("hello", "world")}"},{"title":"zh","url":"${srt("ni hao", "shi jie")}"},{"title":"x"}],
            "match_srt":[{"position":"top","title":"zh"},{"position":"bottom","title":"en"}]}"""
        )
        val useCase = VodUpdateSubtitleUseCase(f.scope, f.mediator, f.repo)
        useCase.startUpdateSubtitle()
        val setting = await { f.business.supportSubtitleSetting.value }!!
        assertEquals(listOf("en", "zh"), setting.availableSubtitles.map { it.name })
        assertEquals(listOf("zh", "en"), f.business.currentShowSubTitles.value!!.map { it.name })

        f.state.progressState.setValue(2_500L)
        assertTexts("shi jie", "world")
        useCase.setShowSubtitles(setting.availableSubtitles.take(1))
        assertTexts("world")
        f.state.progressState.setValue(500L)
        assertTexts("hello")
        useCase.stopUpdateSubtitle()
    }
}
