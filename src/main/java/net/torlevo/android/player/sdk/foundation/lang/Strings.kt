/*
 * String helpers: parse a number, replace URL query parameters, and take the last path segment of
 * a URL.
 */
package net.torlevo.android.player.sdk.foundation.lang

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * 将字符串解析为浮点数，无法解析时返回 null
 */
fun String.parseDouble(): Double? = toDoubleOrNull()

/**
 * 设置 url 的查询参数，已有的同名参数被替换，其它参数保留；不是 http(s) url 的（如本地文件路径）原样返回
 */
fun setHttpQueryParameter(url: String, vararg params: Pair<String, String>): String {
    // OkHttp's setQueryParameter drops every value of the name and appends one, so "?a=1&a=2&b=3"
    // with a=9 becomes "?b=3&a=9".
    val builder = url.toHttpUrlOrNull()?.newBuilder() ?: return url
    params.forEach { (name, value) -> builder.setQueryParameter(name, value) }
    return builder.build().toString()
}

/**
 * url 路径的最后一段（文件名），不含查询参数
 */
fun urlFileName(url: String): String = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
