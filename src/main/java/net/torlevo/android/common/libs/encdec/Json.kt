/*
 * Serializes objects and parses JSON through one shared Gson instance. The reified overloads
 * capture T in a TypeToken so generic arguments are kept, then call the Type-based parser.
 */
package net.torlevo.android.common.libs.encdec

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

private val gson: Gson = Gson()

inline fun <reified T> decodeFromJson(json: String): T?{
    return decodeFromJson(json, object : TypeToken<T>(){}.getType())
}

/**
 * Any parse failure returns null instead of throwing.
 */
fun <T> decodeFromJson(json: String, type: Type) : T? = runCatching {
    gson.fromJson<T>(json, type)
}.getOrNull()

inline fun <reified T> String.decodeJson(): T?{
    return decodeFromJson(this)
}

fun <T> String.decodeJson(type: Type) : T? = decodeFromJson(this, type)

fun encodeToJson(obj: Any) : String = gson.toJson(obj)

fun Any.toJson() : String = gson.toJson(this)
