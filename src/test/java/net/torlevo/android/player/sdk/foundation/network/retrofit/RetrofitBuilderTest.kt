/*
 * Runs Retrofit APIs made by createRetrofitApi against a MockWebServer. Methods marked
 * @RequestSignature get a sign parameter computed with the key from the @Tag handler. Fields
 * marked @SignExclude are sent but left out of the signature. Unannotated calls go through
 * unchanged, and a Result return type carries HTTP failures instead of throwing.
 */
package net.torlevo.android.player.sdk.foundation.network.retrofit

import kotlinx.coroutines.runBlocking
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.RequestSignature
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.RequestSignatureHandler
import net.torlevo.android.player.sdk.foundation.network.retrofit.security.SignExclude
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import retrofit2.HttpException
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Tag

@RunWith(RobolectricTestRunner::class)
class RetrofitBuilderTest {

    interface TestApi {
        @RequestSignature
        @FormUrlEncoded
        @POST("form")
        suspend fun signedForm(
            @Tag after: RequestSignatureHandler,
            @Field("userId") userId: String,
            @SignExclude @Field("ts") ts: Long,
        ): ResponseBody

        @RequestSignature
        @GET("query")
        suspend fun signedQuery(@Tag after: RequestSignatureHandler, @Query("vid") vid: String): ResponseBody

        @GET("plain")
        suspend fun plain(@Query("vid") vid: String): Result<ResponseBody>
    }

    /**
     * The server starts as soon as the test instance is built, so each test gets its own server,
     * closed in tearDown.
     */
    private val server = MockWebServer().apply { start() }
    private val api = createRetrofitApi<TestApi>(server.url("/").toString())
    private val key = RequestSignatureHandler.constantKey("k")

    @After
    fun tearDown() = server.shutdown()

    /**
     * The reply is queued before the call because MockWebServer answers from its queue.
     * takeRequest takes the recorded form body, and the hex sign is pulled from it, or null if
     * absent.
     */
    private fun formSign(userId: String, ts: Long): String? {
        server.enqueue(MockResponse().setBody("ok"))
        runBlocking { api.signedForm(key, userId, ts) }
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body.contains("userId=$userId") && body.contains("ts=$ts"))
        return Regex("sign=([0-9a-f]+)").find(body)?.groupValues?.get(1)
    }

    @Test
    fun signedFormChangesOnlyWithSignedParameters() {
        // Changing only the excluded ts keeps the sign; changing userId alters it.
        val sign = formSign("u1", 1)
        assertNotNull(sign)
        assertEquals(sign, formSign("u1", 2))
        assertNotEquals(sign, formSign("u2", 1))
    }

    @Test
    fun signedQueryDependsOnKey() {
        // For GET the sign goes into the query, next to the untouched vid.
        fun querySign(handler: RequestSignatureHandler): String? {
            server.enqueue(MockResponse().setBody("ok"))
            runBlocking { api.signedQuery(handler, "v1") }
            val request: RecordedRequest = server.takeRequest()
            assertEquals("v1", request.requestUrl!!.queryParameter("vid"))
            return request.requestUrl!!.queryParameter("sign")
        }
        val sign = querySign(key)
        assertNotNull(sign)
        assertNotEquals(sign, querySign(RequestSignatureHandler.constantKey("other")))
        // OkHttp's captured log lines must not contain the sign parameter.
        assertTrue(ShadowLog.getLogsForTag("OkHttp").none { "sign=" in it.msg })
    }

    @Test
    fun unannotatedCallPassesUnchangedAndFailureBecomesResult() {
        server.enqueue(MockResponse().setBody("hello"))
        val ok = runBlocking { api.plain("v1") }
        assertEquals("hello", ok.getOrThrow().string())
        val request = server.takeRequest()
        // The path and query are sent exactly as declared, with no sign added.
        assertEquals("/plain?vid=v1", request.path)
        assertNull(request.requestUrl!!.queryParameter("sign"))

        server.enqueue(MockResponse().setResponseCode(500))
        val failed = runBlocking { api.plain("v1") }
        // A 500 reply becomes a failed Result that holds an HttpException with that code.
        assertEquals(500, (failed.exceptionOrNull() as HttpException).code())
    }
}
