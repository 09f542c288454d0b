/*
 * Predicate for scanning files: it accepts only directories named directoryName, and if the
 * absolute path contains PLVVIEWERID, that path must also contain pathFilter.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource

import java.io.File

/**
 * 目录过滤器
 * @param directoryName 特定目录名称
 * @param pathFilter 路径过滤器
 */
internal class ViewerDirectoryFilter(private val directoryName: String, private val pathFilter: String) : (File) -> Boolean {

    override fun invoke(file: File): Boolean {
        return when {
            file.isDirectory && file.name == directoryName -> {
                val absolutePath = file.absolutePath
                when {
                    // Without the marker, any directory with a matching name passes, whatever
                    // pathFilter is.
                    absolutePath.contains("PLVVIEWERID") -> {
                        absolutePath.contains(pathFilter)
                    }

                    else -> {
                        true
                    }
                }
            }

            else -> {
                false
            }
        }
    }
}
