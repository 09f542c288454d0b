/*
 * Parses SRT text with a leading byte order mark, mixed CRLF and LF endings, a dot or a comma
 * before the milliseconds, and a two-line cue. The block without a timing line is dropped, and .25
 * reads as 250 ms. A cue covers its start but not its end, and empty text gives no cues.
 */
package net.torlevo.android.player.business.scene.vod.model.vo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PLVVodSubtitleFileTest {

    @Test
    fun parsesSrtAndFindsTheTextAtATime() {
        val srt = "\uFEFF1\r\n00:00:01,500 --> 00:00:04,000\r\nHello\r\nworld\r\n\r\n" +
            "2\n01:00:00.25 --> 01:00:02,000\nLater\n\nnot a block\n\n"
        val file = PLVVodSubtitleFile.parseSrt(srt)
        assertEquals(
            listOf(PLVVodSubtitleText(1500, 4000, "Hello\nworld"), PLVVodSubtitleText(3_600_250, 3_602_000, "Later")),
            file.texts
        )
        assertNull(file.getSubtitleTextAtTime(1499))
        assertEquals("Hello\nworld", file.getSubtitleTextAtTime(1500)?.text)
        assertNull(file.getSubtitleTextAtTime(4000))
        assertEquals("Later", file.getSubtitleTextAtTime(3_601_000)?.text)
        assertEquals(emptyList<PLVVodSubtitleText>(), PLVVodSubtitleFile.parseSrt("").texts)
    }
}
