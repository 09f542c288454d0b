// Stand-in for the video platform's servers (video info, play token, watch progress, QoS, view log, elog and
// files such as subtitles): a local HTTP server that serves the plain data files of stubs/platform-data and
// records what it receives. Clients reach it through the system property torlevo.platform.baseUrl, which
// start() sets: https://HOST/PATH becomes <baseUrl>/HOST/PATH.
package net.torlevo.android.player.stubs.platform

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object PLVPlatformServer {

    const val BASE_URL_PROPERTY = "torlevo.platform.baseUrl"

    /** Token lifetime in seconds. */
    private const val TOKEN_TTL = 600

    /** Order in which the token request's parameters enter the sign (absent ones are skipped). */
    private val SIGN_KEYS = listOf("extraParams", "appId", "ts", "userId", "videoId", "viewerId", "viewerName")

    /** A request as received: host is the first path segment, path the rest, params query plus form body. */
    data class Request(val method: String, val host: String, val path: String, val params: Map<String, String>)

    private class Response(val code: Int, val contentType: String, val body: ByteArray)

    private val gson = Gson()
    private val requests = CopyOnWriteArrayList<Request>()
    private val tokens = ConcurrentHashMap<String, Map<String, Any?>>()
    private val progress = ConcurrentHashMap<String, Long>()
    private var server: HttpServer? = null

    /** Starts the server once (later calls return the same url) and points the platform hosts at it. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            it.createContext("/") { exchange -> handle(exchange) }
            it.executor = Executors.newCachedThreadPool { r -> Thread(r, "platform-stand-in").apply { isDaemon = true } }
            it.start()
            server = it
            properties("progress.properties").forEach { (key, value) -> progress[key] = value.toLong() }
        }
        return "http://127.0.0.1:${running.address.port}".also { System.setProperty(BASE_URL_PROPERTY, it) }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(BASE_URL_PROPERTY)
    }

    /** The requests received so far whose path ends with [pathSuffix]. */
    @JvmStatic
    fun received(pathSuffix: String): List<Request> = requests.filter { it.path.endsWith(pathSuffix) }

    private fun dataDir() = File("stubs/platform-data")

    private fun handle(exchange: HttpExchange) {
        val response = runCatching {
            val rawPath = exchange.requestURI.rawPath.trimStart('/')
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val request = Request(
                exchange.requestMethod,
                rawPath.substringBefore('/'),
                "/" + decode(rawPath.substringAfter('/', "")),
                parseParams(exchange.requestURI.rawQuery) + parseParams(body.takeIf { '=' in it && !it.startsWith("{") }),
            )
            requests += request
            route(request)
        }.getOrElse { json(500, "error", it.toString()) }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.code, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    private fun route(request: Request): Response {
        val path = request.path
        return when {
            request.method == "POST" && path.endsWith("/token") -> issueToken(request.params)
            path.matches(Regex("/(videojson|secure)/[^/]+\\.json")) -> videoJson(path.substringAfterLast('/').removeSuffix(".json"))
            path.endsWith("/watchprogress/crossdomain") ->
                text((progress[progressKey(request.params)] ?: 0L).toString())
            path.endsWith("/v2/view") -> json(200, "success", "").also { saveProgress(request.params) }
            // Unlike the platform, which keeps QoS reports and elogs, this stub only adds these
            // requests to the received list and answers success.
            path.endsWith("/qos") || path.endsWith("/save-elog") -> json(200, "success", "")
            else -> file(request)
        }
    }

    private fun issueToken(params: Map<String, String>): Response {
        val account = params["userId"] ?: params["appId"]
        val videoId = params["videoId"]
        if (account == null || videoId == null || params["ts"] == null || params["sign"] == null) {
            return json(400, "error", "missing parameters")
        }
        val secret = properties("accounts.properties")[account] ?: return json(403, "error", "unknown account")
        val signData = SIGN_KEYS.mapNotNull { key -> params[key]?.let { key + it } }.joinToString("")
        if (!hex("SHA-1", (secret + signData + secret).toByteArray()).equals(params["sign"], ignoreCase = true)) {
            return json(403, "error", "sign error")
        }
        val now = System.currentTimeMillis()
        val data = linkedMapOf<String, Any?>(
            "appId" to params["appId"],
            "createdTime" to now,
            "disposable" to false,
            "expires" to now + TOKEN_TTL * 1000L,
            "extraParams" to params["extraParams"]?.let(::decodeBase64),
            "token" to UUID.randomUUID().toString().replace("-", ""),
            "ip" to "127.0.0.1",
            "ttl" to TOKEN_TTL,
            "type" to "vod",
            "userId" to (params["userId"] ?: account),
            "videoId" to videoId,
            "viewerId" to params["viewerId"]?.let(::decodeBase64),
            "viewerIp" to "127.0.0.1",
            "viewerName" to params["viewerName"]?.let(::decodeBase64),
        )
        tokens[data["token"] as String] = data
        return respond(200, mapOf("code" to 200, "status" to "success", "message" to "", "data" to data))
    }

    /** The video info of `videos/<vid>.json`, encrypted as the clients' decrypt expects. */
    private fun videoJson(videoId: String): Response {
        val plain = File(dataDir(), "videos/$videoId.json").takeIf { it.isFile }?.readBytes()
            ?: return json(404, "error", "video not found")
        val key = hex("MD5", videoId.toByteArray())
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(key.substring(0, 16).toByteArray(), "AES"),
            IvParameterSpec(key.substring(16, 32).toByteArray()),
        )
        val body = hexOf(cipher.doFinal(Base64.getEncoder().encode(plain)))
        return respond(200, mapOf("code" to 200, "status" to "success", "body" to body))
    }

    /** A file of `files/<host>/<path>`; a `token` parameter must be one this server issued. */
    private fun file(request: Request): Response {
        // A token stays valid while the server runs; unlike the platform, whose tokens lapse at
        // the expires time they were issued with, this stub never checks expiry.
        request.params["token"]?.let { token -> if (!tokens.containsKey(token)) return json(403, "error", "invalid token") }
        val file = File(dataDir(), "files/${request.host}${request.path}")
        if (!file.isFile) return json(404, "error", "not found")
        val type = when (file.extension) {
            "json", "pdx" -> "application/json"
            "srt", "txt", "m3u8" -> "text/plain; charset=utf-8"
            else -> "application/octet-stream"
        }
        return Response(200, type, file.readBytes())
    }

    private fun progressKey(params: Map<String, String>) = "${params["vid"]}_${params["viewerId"]}"

    /** A view log of a keep-play video sets the viewer's watch progress (the log's vid is the whole video id). */
    private fun saveProgress(params: Map<String, String>) {
        if (params["keepPlay"] != "1") return
        progress["${params["vid"]?.substringBefore('_')}_${params["viewId"]}"] = params["playedTime"]?.toLong() ?: return
    }

    private fun properties(name: String): Map<String, String> {
        val file = File(dataDir(), name).takeIf { it.isFile } ?: return emptyMap()
        val properties = Properties().apply { file.reader().use { load(it) } }
        return properties.stringPropertyNames().associateWith { properties.getProperty(it) }
    }

    /** Query or form parameters; '+' stays a plus sign (values are often Base64). */
    private fun parseParams(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.associate { pair ->
            decode(pair.substringBefore('=')) to decode(pair.substringAfter('=', ""))
        }
    }

    private fun decode(text: String) = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8")

    private fun decodeBase64(text: String): String =
        Base64.getUrlDecoder().decode(text.trim().replace('+', '-').replace('/', '_')).toString(Charsets.UTF_8)

    private fun hex(algorithm: String, bytes: ByteArray) = hexOf(MessageDigest.getInstance(algorithm).digest(bytes))

    private fun hexOf(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun text(body: String) = Response(200, "text/plain; charset=utf-8", body.toByteArray())

    private fun json(code: Int, status: String, message: String) =
        respond(code, mapOf("code" to code, "status" to status, "message" to message))

    private fun respond(code: Int, body: Any) = Response(code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())
}
