/*
 * Parses srt text into timed subtitle entries and finds the entry shown at a given millisecond.
 */
package net.torlevo.android.player.business.scene.vod.model.vo

/**
 * 解析后的 srt 字幕文件
 */
class PLVVodSubtitleFile(val texts: List<PLVVodSubtitleText>) {

    /**
     * 指定时刻（毫秒）显示的字幕，无则为 null
     */
    fun getSubtitleTextAtTime(timeMillis: Long): PLVVodSubtitleText? {
        // A linear scan returns the first entry whose half-open range holds the time. When entries
        // overlap, the earlier one in file order wins.
        return texts.firstOrNull { timeMillis >= it.startTime && timeMillis < it.endTime }
    }

    companion object {
        private val timeLine = Regex("""(\d+):(\d{2}):(\d{2})[,.](\d{1,3})\s*-->\s*(\d+):(\d{2}):(\d{2})[,.](\d{1,3})""")

        /**
         * 解析 srt 文本：每块为序号行、时间行与若干文本行，块之间以空行分隔；无时间行的块忽略
         */
        fun parseSrt(srt: String): PLVVodSubtitleFile {
            // Strips a leading BOM and turns CRLF and lone CR into LF, so splitting on blank lines
            // works for any line ending.
            val blocks = srt.removePrefix("\uFEFF").replace("\r\n", "\n").replace('\r', '\n').split(Regex("""\n\s*\n"""))
            val texts = blocks.mapNotNull { block ->
                val lines = block.trim('\n').lines()
                val timeIndex = lines.indexOfFirst { timeLine.containsMatchIn(it) }
                if (timeIndex < 0) return@mapNotNull null
                val groups = timeLine.find(lines[timeIndex])!!.groupValues.drop(1)
                PLVVodSubtitleText(
                    startTime = toMillis(groups[0], groups[1], groups[2], groups[3]),
                    endTime = toMillis(groups[4], groups[5], groups[6], groups[7]),
                    text = lines.drop(timeIndex + 1).joinToString("\n").trim(),
                )
            }
            return PLVVodSubtitleFile(texts)
        }

        private fun toMillis(h: String, m: String, s: String, ms: String): Long {
            // Fraction digits are right-padded, so ",5" means 500 ms. For example, 01:02:03,5
            // gives ((1*60+2)*60+3)*1000+500 = 3723500.
            return ((h.toLong() * 60 + m.toLong()) * 60 + s.toLong()) * 1000 + ms.padEnd(3, '0').toLong()
        }
    }
}
