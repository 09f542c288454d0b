/*
 * Declares the Room database that stores VOD play progress rows and exposes their DAO. A single
 * instance is built lazily on the first read of INSTANCE. The build runs under a lock, so
 * concurrent first callers share one build. The application context must be set beforehand,
 * because a null context throws at that point.
 */
package net.torlevo.android.player.business.scene.common.model.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import net.torlevo.android.player.business.scene.vod.model.datasource.database.dao.PLVVodMediaPlayProgressDAO
import net.torlevo.android.player.business.scene.vod.model.datasource.database.entity.PLVVodMediaPlayProgress
import net.torlevo.android.player.sdk.foundation.app.PLVApplicationContext

/**
 * <p>
 *  播放器业务数据库
 * </p>
 *
 */
@Database(entities = [PLVVodMediaPlayProgress::class], version = 1)
internal abstract class PLVMediaPlayerBusinessDataBase : RoomDatabase() {
    abstract val vodPlayProgressDao: PLVVodMediaPlayProgressDAO

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Room.databaseBuilder(
                PLVApplicationContext.applicationContext!!,
                PLVMediaPlayerBusinessDataBase::class.java,
                "plv_media_player_business.db"
            ).build()
        }

        val INSTANCE: PLVMediaPlayerBusinessDataBase
            get() = instanceLazy.value
    }
}
