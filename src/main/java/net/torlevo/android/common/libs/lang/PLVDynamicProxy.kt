/*
 * Builds proxies that implement one interface and choose where its calls go: to what a
 * MutableValue holds at call time, to several targets, or nowhere. All three builders share one
 * rule: methods declared by Any or Object go to ObjectMethodHandler, and the rest are forwarded by
 * reflection. The reified top-level functions take the interface from the type argument.
 */
package net.torlevo.android.common.libs.lang

import java.lang.reflect.Proxy

/**
 * clazz must be an interface, because Proxy.newProxyInstance only implements interfaces.
 */
class PLVDynamicProxy<T: Any> private constructor(private val clazz: Class<T>){
    companion object {
        @JvmStatic
        fun <T: Any> forClass(clazz: Class<T>): PLVDynamicProxy<T> {
            return PLVDynamicProxy(clazz)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun delegateToMutable(mutable: MutableValue<out T?>): T {
        // current is read on every call, so replacing the held value redirects later calls; while
        // it is null the call is skipped and null is returned.
        return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { proxy, method, args ->
            if (listOf(Any::class.java, java.lang.Object::class.java).contains(method.declaringClass)) {
                ObjectMethodHandler.invoke(proxy, method, args)
            } else {
                // args is null for methods without parameters, which is why an empty array is
                // spread in that case.
                mutable.current?.let { method.invoke(it, *(args ?: emptyArray())) }
            }
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    fun proxyAll(vararg targets: T): T {
        return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)){ proxy, method, args ->
            if (listOf(Any::class.java, java.lang.Object::class.java).contains(method.declaringClass)) {
                ObjectMethodHandler.invoke(proxy, method, args)
            } else {
                // Every target is called in the given order, and only the first target's result is
                // returned.
                targets.map { it?.let { method.invoke(it, *(args ?: emptyArray())) } }.first()
            }
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    fun proxyNoOp(): T {
        return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { proxy, method, args ->
            if (listOf(Any::class.java, java.lang.Object::class.java).contains(method.declaringClass)) {
                ObjectMethodHandler.invoke(proxy, method, args)
            } else {
                null
            }
        } as T
    }
}

/**
 * 创建一个委托给多个目标的代理对象。
 */
inline fun <reified T : Any> proxyAll(vararg targets: T): T {
    return PLVDynamicProxy.forClass(T::class.java).proxyAll(*targets)
}

inline fun <reified T : Any> delegateToMutable(mutable: MutableValue<out T?>):T {
    return PLVDynamicProxy.forClass(T::class.java).delegateToMutable(mutable)
}

inline fun <reified T : Any> proxyNoOp(): T {
    return PLVDynamicProxy.forClass(T::class.java).proxyNoOp()
}
