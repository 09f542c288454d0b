/*
 * Holds one comparison's old and new argument lists, plus chainable callbacks that run only on a
 * match or only on a mismatch.
 */
package net.torlevo.android.common.libs.lang.state

import kotlin.Unit

data class RememberStateCompareResult(
  val oldState: List<Any?>,
  val newState: List<Any?>,
  val equal: Boolean,
) {
  fun ifEquals(consumer: (RememberStateCompareResult) -> Unit): RememberStateCompareResult {
    if (equal) consumer(this)
    return this
  }

  fun ifNotEquals(consumer: (RememberStateCompareResult) -> Unit): RememberStateCompareResult {
    if (!equal) consumer(this)
    return this
  }
}
