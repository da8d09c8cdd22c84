package app.network.api

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.sun.net.httpserver.HttpServer
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.create
import retrofit2.http.GET

class RainbowCallTest {
    @Serializable
    class Answer(val value: String)

    interface Api {
        @GET("/ok")
        suspend fun ok(): RainbowResult<Answer>

        @GET("/denied")
        suspend fun denied(): RainbowResult<Answer>

        @GET("/empty")
        suspend fun empty(): RainbowResult<Unit>

        @GET("/empty")
        suspend fun emptyAnswer(): RainbowResult<Answer>
    }

    private lateinit var server: HttpServer
    private val unauthorized = mutableListOf<Failure>()

    @Before
    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        fun route(path: String, status: Int, body: String) = server.createContext(path) { exchange ->
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        route("/ok", 200, """{"value":"x","extra":1}""")
        route("/denied", 401, """{"errorCode":401,"errorMsg":"Unauthorized","errorDetails":"Invalid credentials","errorDetailsCode":401500}""")
        route("/empty", 204, "")
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun api(baseUrl: String = "http://127.0.0.1:${server.address.port}/"): Api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addCallAdapterFactory(RainbowCallAdapterFactory { unauthorized.add(it) })
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create()

    @Test
    fun serverErrorsBecomeFailuresWithTheirCodesAndA401IsReported() = runBlocking {
        val ok = api().ok()
        assertTrue(ok.isSuccess)
        assertEquals("x", ok.value!!.value)
        assertTrue(api().empty().isSuccess)
        // an answer that a type expects and that has no body is a failure, not a Unit in its place
        assertEquals("Response body is null", api().emptyAnswer().error!!.message)

        val denied = api().denied()
        assertFalse(denied.isSuccess)
        assertEquals(401, denied.error!!.code)
        assertEquals(401500, denied.error!!.detailsCode)
        assertEquals(listOf(401500), unauthorized.map { it.detailsCode })
    }

    @Test
    fun anUnreachableServerIsAFailureNotAnException() = runBlocking {
        val port = server.address.port
        server.stop(0)
        val result = api("http://127.0.0.1:$port/").ok()
        assertFalse(result.isSuccess)
        assertTrue(result.error!!.message.startsWith("IOException"))
    }
}
