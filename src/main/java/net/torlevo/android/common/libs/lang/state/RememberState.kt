/*
 * Remembers each key's last argument list in a map kept in a View tag, so callers can detect
 * whether the arguments changed since the previous call.
 */
package net.torlevo.android.common.libs.lang.state

import android.view.View

import kotlin.jvm.JvmStatic

class RememberState private constructor(private val view: View, private val key: String) {
   companion object {
      /**
       * 创建一个用于记住状态的 [RememberState] 实例，状态记录在 View 的 tag 中。
       * @param key 记住状态的标识符。
       */
      @JvmStatic
      fun View.rememberStateOf(key: String) = RememberState(this, key)
   }

   /**
    * 比较并设置状态。
    * 将上次记录的状态与传入的 [state] 比较，记录新状态，并返回比较结果。
    */
   fun compareLastAndSet(vararg state: Any?): RememberStateCompareResult {
      var map = view.getTag(TAG_REMEMBER_STATE) as? MutableMap<Any?, Any?> ?: mutableMapOf()
      // An unset key counts as an empty list, so a first call with no arguments reports equal.
      val lastValue = map[key] as List<Any?>? ?: emptyList()
      val newValue = state.toList()
      val isEqual = lastValue == newValue
      map[key] = newValue
      view.setTag(TAG_REMEMBER_STATE, map)
      return RememberStateCompareResult(lastValue, newValue, isEqual)
   }
}
