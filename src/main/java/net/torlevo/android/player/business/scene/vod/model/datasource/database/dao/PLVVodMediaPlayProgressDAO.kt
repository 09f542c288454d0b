/*
 * Room DAO for play progress keyed by video and viewer. Each public suspend wrapper moves its call
 * onto Dispatchers.IO and delegates to a protected blocking method that Room implements.
 */
package net.torlevo.android.player.business.scene.vod.model.datasource.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.torlevo.android.player.business.scene.vod.model.datasource.database.entity.PLVVodMediaPlayProgress

/**
 * 播放进度（点播）数据访问。数据库操作在 IO 线程执行：room-compiler 2.6.1 读不了当前协程库的元数据，
 * 无法生成 suspend 的 DAO 方法，故由非 suspend 方法实现
 */
@Dao
abstract class PLVVodMediaPlayProgressDAO {

    suspend fun insertOrUpdate(progress: PLVVodMediaPlayProgress) = withContext(Dispatchers.IO) { upsert(progress) }

    suspend fun getProgress(videoId: String, viewerId: String): PLVVodMediaPlayProgress? =
        withContext(Dispatchers.IO) { query(videoId, viewerId) }

    suspend fun delete(progress: PLVVodMediaPlayProgress) = withContext(Dispatchers.IO) { remove(progress) }

    /**
     * REPLACE makes this insert act as an upsert: a row that conflicts with an existing one
     * replaces it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun upsert(progress: PLVVodMediaPlayProgress)

    /**
     * LIMIT 1 yields at most one row. Null means no progress is stored for that video and viewer
     * pair.
     */
    @Query("SELECT * FROM PLVVodMediaPlayProgress WHERE videoId = :videoId AND viewerId = :viewerId LIMIT 1")
    protected abstract fun query(videoId: String, viewerId: String): PLVVodMediaPlayProgress?

    @Delete
    protected abstract fun remove(progress: PLVVodMediaPlayProgress)
}
