/*
 * Keeps the registered back-press handlers and offers each back press to them from highest
 * priority down, stopping at the first one that returns true.
 */
package net.torlevo.android.common.libs.lang.ui

/**
 * 物理返回键处理回调容器
 */
class OnBackPressHandlerContainer {

    private val handlers = mutableListOf<OnBackPressHandler>()

    /**
     * Returns true once some handler consumes the press. sortedByDescending is stable, so handlers
     * with equal priority are asked in registration order.
     */
    fun onBackPressed(): Boolean {
        return handlers
            .sortedByDescending { it.priority }
            .firstOrNull { it.handleOnBackPress() } != null
    }

    /**
     * @param priority 数字越大，优先级越高，最高优先处理返回事件，无返回值时，按照优先级向下传递给下一层处理
     */
    fun register(
        priority: Int = 1000,
        onBackPressed: () -> Boolean
    ): OnBackPressHandler {
        return OnBackPressHandler(this, priority, onBackPressed)
            .also { handlers.add(it) }
    }

    fun unregister(handler: OnBackPressHandler) {
        handlers.remove(handler)
    }
}
