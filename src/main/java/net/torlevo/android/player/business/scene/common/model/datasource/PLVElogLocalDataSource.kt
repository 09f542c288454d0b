/*
 * Writes event log strings as timestamp-named .txt files under an external app directory and
 * prunes old ones. On first access the object schedules a background sweep that deletes files
 * older than the retention period. Each save may schedule another sweep once the directory holds
 * more than 500 entries. Nothing is written or swept when no external directory is available.
 */
package net.torlevo.android.player.business.scene.common.model.datasource

import java.io.File
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.torlevo.android.player.business.scene.common.coroutine.PLVMediaPlayerGlobalCoroutineScope
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext
import net.torlevo.android.player.sdk.foundation.lang.Duration
import okio.buffer
import okio.sink

/**
 * <p>
 *  ElogLocal本地数据存储
 * </p>
 *
 */
internal object PLVElogLocalDataSource {

    internal val retentionPeriod = Duration.days(30)

    /**
     * Null when the application context or external storage is unavailable, which turns saving and
     * the startup sweep into no-ops.
     */
    private val logDirectory = PLVApplicationContext.applicationContext?.getExternalFilesDir(null)?.absolutePath?.let { path ->
        buildString {
            append(path)
            append(File.separator)
            append("log")
            append(File.separator)
            append("torlevo")
            append(File.separator)
            append("mediaPlayer")
        }
    }


    init {
        logDirectory?.let {
            PLVMediaPlayerGlobalCoroutineScope.launch(Dispatchers.IO) {
                // 清理过期的日志文件
                File(it).walkTopDown()
                    .filter(ExpiredLogFileFilter)
                    .forEach { file -> file.delete() }
            }
        }
    }


    suspend fun saveElog(elogString: String) {
        logDirectory ?: return
        var path: String
        // Retries with a fresh millisecond timestamp until the name is unused, so two saves in the
        // same millisecond do not overwrite each other.
        do {
            path =
                logDirectory + File.separator + System.currentTimeMillis() + ".txt"
        } while (File(path).exists())

        val eventLogFile = File(path)
        eventLogFile.parentFile?.mkdirs()
        eventLogFile.createNewFile()
        eventLogFile.sink().buffer().use {
            it.writeString(elogString, Charset.forName("UTF-8"))
            it.flush()
        }
        val dir = File(logDirectory)
        if (dir.isDirectory) {
            val fileCount = dir.listFiles()?.size ?: 0
            if (fileCount > 500) {
                PLVMediaPlayerGlobalCoroutineScope.launch(Dispatchers.IO) {
                    // Deletes the oldest expired files, up to the excess over 500; for example,
                    // 520 entries allow at most 20 deletions.
                    val shouldRemoveList = dir.walkTopDown()
                        .filter { ExpiredLogFileFilter(it) }
                        .sortedBy { it.lastModified() }
                        .take(fileCount - 500)
                    shouldRemoveList.forEach { it.delete() }
                }
            }
        }
    }


}
