/*
 * Answers equals, hashCode and toString on a dynamic proxy using identity only, and throws
 * UnsupportedOperationException for any other method.
 */
package net.torlevo.android.common.libs.lang

import java.lang.reflect.Method

/**
 * Answers the java.lang.Object methods of a dynamic proxy by the proxy's identity.
 */
object ObjectMethodHandler {
    fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        return when (method.name) {
            "equals" -> proxy === args?.getOrNull(0)
            "hashCode" -> System.identityHashCode(proxy)
            "toString" -> "${proxy.javaClass.interfaces.firstOrNull()?.name ?: proxy.javaClass.name}@${Integer.toHexString(System.identityHashCode(proxy))}"
            else -> throw UnsupportedOperationException(method.toString())
        }
    }
}
