/*
 * Sends each request to the host set in the config store, keeping scheme, port, path and query.
 * Requests are left alone when the URL contains one of the listed exempt entries or no host is
 * configured.
 */
package app.network.api

import infrastructure.Infrastructure
import okhttp3.Interceptor
import okhttp3.Response

class CdnHostInterceptor : Interceptor {

    companion object
    {
        // URLs containing one of these entries keep their original host
        val allowedHosts: ArrayList<String> = arrayListOf<String>(
            "i.ytimg.com",
            "/api/rainbow/multienvironments/v1.0/environments",
            "/api/rainbow/multienvironments/v1.0/tvs/environments",
            "www.youtube.com",
            "pixabay.com"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        val url = request.url
        val cdnUrl = Infrastructure.InstanceHolder.getInstance().platformServices.configStore.host

        var isAllowedHost = false
        // With an empty list nothing is exempt, and every request is rewritten when a host is set.
        if (allowedHosts.isNotEmpty()) {
            for (allowedHost in allowedHosts) {
                // Matching is a case-insensitive substring test on the whole URL, so path entries
                // exempt any host serving that path.
                if (url.toString().contains(allowedHost, ignoreCase = true)) {
                    isAllowedHost = true
                    break
                }
            }
        }

        if (cdnUrl != null && !isAllowedHost) {
            val newUrl = url.newBuilder().apply {
                host(cdnUrl)
            }
            val newRequest = request.newBuilder().apply {
                url(newUrl.build())
            }
            request = newRequest.build()
        }

        return chain.proceed(request)
    }
}
