/*
 * Matches regular .txt files last modified more than the log data source's retention period before
 * the current time.
 */
package net.torlevo.android.player.business.scene.common.model.datasource

import java.io.File

internal object ExpiredLogFileFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return file.isFile && file.extension == "txt" && file.lastModified() < System.currentTimeMillis() - PLVElogLocalDataSource.retentionPeriod.toMillis()
    }
}
