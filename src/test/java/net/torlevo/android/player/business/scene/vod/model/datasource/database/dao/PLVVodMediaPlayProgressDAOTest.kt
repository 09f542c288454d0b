package net.torlevo.android.player.business.scene.vod.model.datasource.database.dao

import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.business.scene.common.model.database.PLVMediaPlayerBusinessDataBase
import net.torlevo.android.player.business.scene.vod.model.datasource.database.entity.PLVVodMediaPlayProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLVVodMediaPlayProgressDAOTest {

    @Test
    fun progressIsStoredReplacedAndDeletedPerVideoAndViewer() = runBlocking {
        val dao = PLVMediaPlayerBusinessDataBase.INSTANCE.vodPlayProgressDao
        dao.insertOrUpdate(PLVVodMediaPlayProgress("v1", "u1", 10L))
        dao.insertOrUpdate(PLVVodMediaPlayProgress("v1", "u2", 20L))
        dao.insertOrUpdate(PLVVodMediaPlayProgress("v1", "u1", 30L))
        assertEquals(30L, dao.getProgress("v1", "u1")?.progress)
        assertEquals(20L, dao.getProgress("v1", "u2")?.progress)

        dao.delete(PLVVodMediaPlayProgress("v1", "u1", 0L))
        assertNull(dao.getProgress("v1", "u1"))
        assertEquals(20L, dao.getProgress("v1", "u2")?.progress)
    }
}
