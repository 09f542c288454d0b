/*
 * Wraps one back-press callback with its priority and the container it is registered in, so the
 * handler can unregister itself.
 */
package net.torlevo.android.common.libs.lang.ui

/**
 * 物理返回键处理器
 */
class OnBackPressHandler(

    val container: OnBackPressHandlerContainer,

    val priority: Int,

    val onBackPressed: () -> Boolean
) {
    /**
     * 处理物理返回键返回事件
     */
    fun handleOnBackPress(): Boolean {
        return onBackPressed.invoke()
    }

    /**
     * 反注册处理器
     */
    fun unregister() {
        container.unregister(this)
    }
}
