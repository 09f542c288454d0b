/*
 * Holds values in one process-wide map under random UUID keys, each with an absolute expiry time,
 * so a value can be passed around as an id string. get reads a holder and remove takes it out, and
 * both give null once it has expired. A timer started with the companion sweeps expired holders
 * every 30 seconds, and all map access goes through the companion's lock.
 */
package net.torlevo.android.common.libs.lang

import java.util.LinkedHashMap
import java.util.UUID
import kotlin.concurrent.timer

/**
 * 按 id 暂存带过期时间的静态数据
 */
class PLVStaticDataHolder<T> private constructor(
    val value: T,
    val id: String,
    val expire: Long
) {
    companion object {
        private val map = LinkedHashMap<String, PLVStaticDataHolder<*>>()

        init {
            val time = Duration.seconds(30).toMillis()
            timer("PLVStaticDataHolder", false, 0, time) {
                removeExpire()
            }
        }

        @JvmStatic
        @Synchronized
        fun <T> create(value: T, timeout: Duration = Duration.seconds(10)): PLVStaticDataHolder<T> {
            var id = UUID.randomUUID().toString()
            // Draws again on a collision so an existing holder is never overwritten.
            while (map.containsKey(id)) {
                id = UUID.randomUUID().toString()
            }
            // Example: created at 1000 ms with a 10000 ms timeout, expire is 11000; get at 11001
            // returns null, though the entry stays until the next sweep.
            val expire = System.currentTimeMillis() + timeout.toMillis()
            val holder = PLVStaticDataHolder(value, id, expire)
            map[id] = holder
            return holder
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> get(id: String): PLVStaticDataHolder<T>? {
            val holder = synchronized(this) {
                // The cast checks only the holder class, not T, which is erased.
                return@synchronized map[id] as? PLVStaticDataHolder<T> ?: return null
            }
            return if (holder.expire < System.currentTimeMillis()) null else holder
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> remove(id: String): PLVStaticDataHolder<T>? {
            val holder = synchronized(this) {
                return@synchronized map.remove(id) as? PLVStaticDataHolder<T> ?: return null
            }
            return if (holder.expire < System.currentTimeMillis()) null else holder
        }

        @Synchronized
        private fun removeExpire() {
            map.values.toList().filter { it.expire < System.currentTimeMillis() }
                .forEach { remove<Any>(it.id) }
        }
    }
}
