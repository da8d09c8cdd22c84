/*
 * Adds JSON content headers to every outgoing OkHttp request. When the URL starts with one of
 * three configured base URLs, it also adds authorization, client identification, a correlation id
 * and trusted-domain headers. The base URLs are the REST URL, the environment URL and a server URL
 * that may be rewritten to a cdn. host. The auth scheme is read from BuildConfig.authState on each
 * call, so a change of state applies to the next request.
 */
package app.network.api

import android.provider.Settings
import android.util.Base64
import app.util.AppInfo
import config.BuildConfig
import infrastructure.Infrastructure
import java.net.MalformedURLException
import java.net.URL
import logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils

class AuthHeaderInterceptor : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {

        val original = chain.request()
        val requestBuilder = original.newBuilder()
        requestBuilder.addHeader("Accept", "application/json")
        // Only POST and PUT get a default JSON content type, and only when the caller set none;
        // OkHttp header lookup ignores case.
        if ((original.method == "POST" || original.method == "PUT") && original.headers["Content-type"] == null) {
            requestBuilder.addHeader("Content-type", "application/json")
        }


        // The list takes nullable entries and filterNotNull drops them, so a missing base URL
        // never matches.
        val baseUrls = ArrayList<String?>()
        val configStore = Infrastructure.InstanceHolder.getInstance().platformServices.configStore
        baseUrls.add(configStore.newRestUrl())
        baseUrls.add(configStore.storage.getString("rainbow.parameters.environment.url", "https://openrainbow.com"))

        // A server URL with fewer than three dot-separated parts is turned into its "cdn." host
        var serverUrl = configStore.storage.getString("rainbow.parameters.url", "https://openrainbow.com")

        val r = serverUrl.split(".").size;
        if (r < 3 ) {
            var uri: URL? = null
            try {
                uri = URL(serverUrl)
                val cdnServerUrl = uri.protocol + "://cdn." + uri.host
                serverUrl = cdnServerUrl
            } catch (e: MalformedURLException) {
                Logger.log("ApplicationData", "bad server url: $serverUrl")
            }
        }

        baseUrls.add(serverUrl)
        var urlsFounded = baseUrls.filterNotNull()

        urlsFounded.let {
            // Matching is a plain string prefix test against the full URL, tried in list order.
            outerloop@ for (prefix in it) {
                if (original.url.toString().startsWith(prefix)) {
                    /** ******* ADD AUTHORIZATION HEADERS IF ANY. */
                    val ret = BuildConfig.authState.getAuthHeader()

                    // An empty auth header skips all credential headers, but the client id,
                    // correlation id and trusted-domain headers below are still added.
                    if (ret.isNotEmpty()) {
                        if (ret == "Oidc") {
                            val oidcAuthString = BuildConfig.authState.applicationCredentials.password + null
                            // The app-auth value is the username, a colon, then the lowercase hex
                            // SHA-256 of the built string, Base64-encoded with NO_WRAP so the
                            // header stays on one line.
                            val adminCredentials = String(Hex.encodeHex(DigestUtils.sha256(oidcAuthString)))
                            val userAndPswd = BuildConfig.authState.applicationCredentials.username + ":" + adminCredentials
                            val userPswBase64: String
                            userPswBase64 = Base64.encode(userAndPswd.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toString(Charsets.UTF_8)
                            requestBuilder.addHeader("x-rainbow-app-auth", "Basic $userPswBase64")
                        } else {
                            // Any other scheme is forwarded unchanged as Authorization, with
                            // caching disabled.
                            requestBuilder.addHeader("Authorization", ret)
                            requestBuilder.addHeader("cache-control", "no-cache, no-store")
                            if (ret.startsWith("Basic")) {
                                // For Basic auth the hashed secret joins the application password
                                // with the user's password, and the client platform, SDK version
                                // and device id are sent as well.
                                val adminCredentials = String(Hex.encodeHex(DigestUtils.sha256(BuildConfig.authState.applicationCredentials.password + BuildConfig.authState.credentials?.password)))
                                val userAndPswd = BuildConfig.authState.applicationCredentials.username + ":" + adminCredentials
                                val userPswBase64: String?
                                userPswBase64 = Base64.encode(userAndPswd.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toString(Charsets.UTF_8)
                                requestBuilder.addHeader("x-rainbow-app-auth", "Basic $userPswBase64")

                                requestBuilder.addHeader("x-rainbow-client", AppInfo.getPlatformName())
                                requestBuilder.addHeader("x-rainbow-client-version", AppInfo.getSdkVersion())


                                var trustedAppAndroidId= ""
                                val uniqueAndroidId: String?
                                uniqueAndroidId = Settings.Secure.getString(Infrastructure.appContext.contentResolver, "android_id")
                                // Without an android_id the trusted-appid header is still sent,
                                // with an empty value.
                                if (uniqueAndroidId != null) {
                                    trustedAppAndroidId = uniqueAndroidId
                                }
                                requestBuilder.addHeader("x-rainbow-trusted-appid", trustedAppAndroidId)
                            }
                        }
                    }
                    requestBuilder.addHeader("x-rainbow-client-id", BuildConfig.applicationId)

                    // Only the last ten digits of the millisecond clock are kept, so a 13-digit
                    // value loses its first three.
                    requestBuilder.addHeader("x-rainbow-correlation-id", System.currentTimeMillis().toString().takeLast(10))
                    /** ******* ADD CUSTOM HEADERS IF ANY AND IF SERVER IN TRUSTED DOMAINS. */
                    val userMgr = Infrastructure.InstanceHolder.getInstance().userMgr
                    // A domain applies when any of its match entries is a substring of the URL
                    // with method "*" or the same method ignoring case. Each applying domain adds
                    // all its headers, so several domains can contribute.
                    for (trustedDomain in userMgr.trustedDomains) { // Check if server is in trusted domain
                        var serverTrustedDomain = false
                        loop@ for (match in trustedDomain.match) {
                            if (original.url.toString().contains(match.url)) {
                                if (match.method == "*" || original.method.equals(match.method, ignoreCase = true)) {
                                    serverTrustedDomain = true
                                    break@loop
                                }
                            }
                        }

                        if (serverTrustedDomain) { //the server is in trusted domain
                            for (header in trustedDomain.headers) {
                                requestBuilder.addHeader(header.key, header.value)
                            }
                        }
                    }
                    // Stops after the first matching base URL so headers are not added twice when
                    // several prefixes match.
                    break
                }
            }
        }

        return chain.proceed(requestBuilder.build())
    }
}
