/*
 * An OkHttp interceptor that, at BASIC, logs one line before proceeding and one after, timing the
 * call with nanoTime. At NONE it passes the request through without logging anything.
 */
package logging

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each REST request and its answer in one line each: failures (an error status or no answer)
 * to [errorLogger], the rest to [infoLogger]. At [Level.BASIC] only the method, URL, status and
 * time are logged, never headers or bodies.
 */
class RestLoggingInterceptor(private val errorLogger: Logger, private val infoLogger: Logger) : Interceptor {
    fun interface Logger {
        fun log(message: String)
    }

    enum class Level { NONE, BASIC }

    /**
     * This starts at NONE, so nothing is logged until a caller sets BASIC.
     */
    var level = Level.NONE

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (level == Level.NONE) return chain.proceed(request)
        infoLogger.log("--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            errorLogger.log("<-- HTTP FAILED: ${request.method} ${request.url}: $e")
            // The exception is rethrown after logging, so the caller still sees the IOException.
            // Exceptions other than IOException propagate unlogged.
            throw e
        }
        // Elapsed nanoseconds divided by 1_000_000 give whole milliseconds, truncated: 2_750_000
        // ns is logged as 2ms.
        val line = "<-- ${response.code} ${request.method} ${request.url} (${(System.nanoTime() - start) / 1_000_000}ms)"
        // isSuccessful covers codes 200 to 299, so a 404 or 500 goes to errorLogger.
        if (response.isSuccessful) infoLogger.log(line) else errorLogger.log(line)
        return response
    }
}
