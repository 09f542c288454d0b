/*
 * Builds dependency scopes from modules: a module maps class names to providers, createDependScope
 * wraps each provider so it runs in a new DependModuleScope with the scope's params, and get
 * inside a provider looks in those params before asking the scope.
 */
package net.torlevo.android.player.sdk.foundation.di

import kotlin.reflect.KClass
import kotlin.reflect.safeCast

/**
 * 依赖模块，按类型登记提供者；提供者收到创建作用域时给定的参数
 */
class DependModule {
    internal val providers = mutableMapOf<String, DependModuleScope.(params: List<Any>) -> Any>()

    fun <T : Any> provide(clazz: Class<T>, provider: DependModuleScope.(params: List<Any>) -> T) {
        providers[clazz.name] = provider
    }
}

/**
 * 提供者的接收者：先从参数中取实例，没有时从作用域中取
 */
class DependModuleScope internal constructor(private val provider: InstanceProvider) {
    /**
     * The first param that is an instance of clazz wins, subclasses included, so param order
     * matters.
     */
    fun <T : Any> get(clazz: KClass<T>, params: List<Any>): T =
        params.firstNotNullOfOrNull { clazz.safeCast(it) } ?: provider.get(clazz.java)
}

fun dependModule(configurer: (DependModule) -> Unit): DependModule = DependModule().apply(configurer)

/**
 * 由模块与参数创建依赖作用域
 */
fun createDependScope(modules: List<DependModule>, params: List<Any> = emptyList()): DependScopeRepo =
    DependScopeRepo().apply {
        modules.forEach { module ->
            module.providers.forEach { (name, provider) ->
                providers[name] = { DependModuleScope(it).provider(params) }
            }
        }
    }
