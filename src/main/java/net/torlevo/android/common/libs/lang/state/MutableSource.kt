/*
 * Lets a source drop one or all of its observers. disposeAllSource uses reflection to call
 * disposeAll on each source held in a field declared directly by the target's class.
 */
package net.torlevo.android.common.libs.lang.state

/**
 * Source whose observers can be disposed
 */
interface MutableSource<V> {
    fun dispose(observer: MutableObserver<V>)
    fun disposeAll(): List<MutableObserver<V>>

    companion object {
        fun disposeAllSource(target: Any) {
            return target::class.java.declaredFields.map {
                it.isAccessible = true
                it.get(target)
            }.filterNotNull()
                .filterIsInstance<MutableSource<*>>()
                .forEach {
                    it.disposeAll()
                }
        }
    }
}
