/*
 * Probes an address over HTTPS with a 5-second connect timeout and treats only an HTTP 200 answer
 * as a working connection. Every thrown exception is logged as a warning and gives false.
 */
package app.config

import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

object InternetChecker {
    fun isInternetAvailable(address: String?): Boolean {
        val timeout = 5000
        AppLog.logDebug("InternetAvailability", "isInternetAvailable address:" + address + " timeout:" + timeout)
        return try {
            // The cast accepts only HTTPS connections, so a plain http address or a null address
            // throws here, ends in the catch, and returns false.
            val conn: HttpsURLConnection = URL(address).openConnection() as HttpsURLConnection
            conn.setConnectTimeout(timeout)
            conn.connect()
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                AppLog.logDebug("InternetAvailability", "isInternetAvailable address:" + address + " [OK]")
                conn.disconnect()
                return true
            }
            false
        } catch (t: Exception) {
            AppLog.logWarn("InternetAvailability", "isInternetAvailable address:" + address + " [NOK] " + t)
            false
        }
    }
}
