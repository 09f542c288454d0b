/*
 * A single-method callback that takes one value. Kotlin lambdas convert to it directly.
 */
package net.torlevo.android.common.libs.kava

/**
 * 消费一个对象
 */
fun interface Consumer<T> {
    fun accept(t: T)
}
