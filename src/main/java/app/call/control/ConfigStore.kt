/*
 * Reads and writes the SDK's settings straight through a PreferenceStore, with each property bound
 * to one key, and derives the REST and XMPP WebSocket URLs from them. Nothing is cached in the
 * object, so every read sees the latest stored value and every assignment is stored at once.
 * Profile and company features go to serialized files through ObjectStore instead of the
 * preferences.
 */
package app.call.control

import android.content.Intent
import android.net.Uri
import app.prefs.PreferenceStore
import app.rest.profile.Feature
import java.net.URI
import storage.ObjectStore

/**
 * The SDK's settings and the signed-in account, kept in its preferences: the server ([host],
 * [serverUrl]), the session ([login], [password], [token]), the account ([userId], [userJid] ...)
 * and the logging and analytics switches.
 */
class ConfigStore(val storage: PreferenceStore) {

    /**
     * Property delegate that binds a nullable string property to one preference key; its getter
     * and setter go to storage on every access.
     */
    private fun string(key: String) = object : kotlin.properties.ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>) = storage.getStringOrNull(key)
        override fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: String?) = storage.putString(key, value)
    }

    var host: String? by string("rainbow.parameters.host")
    /** The server last signed in to. */
    var server: String? by string("rainbow.parameters.server")
    var login: String? by string("rainbow.parameters.login")
    var password: String? by string("rainbow.parameters.password")
    var token: String? by string("rainbow.parameters.token")
    var userName: String? by string("rainbow.parameters.user.name")
    var userId: String? by string("rainbow.parameters.user.id")
    var userJid: String? by string("rainbow.parameters.user.jid")
    var userCompany: String? by string("rainbow.parameters.user.company")
    var avatar: String? by string("rainbow.parameters.user.avatar")
    var environment: String? by string("rainbow.parameters.environment")
    var redirectUrl: String? by string("rainbow.parameters.redirect.url")
    var pushToken: String? by string("rainbow.parameters.push.token")
    /** The phone number of this device. */
    var number: String? by string("rainbow.parameters.device.number")

    /**
     * This flag and loginRequired read as false when they were never stored.
     */
    var isLoggedOut: Boolean
        get() = storage.getBoolean("rainbow.parameters.logged.out", false)
        set(value) = storage.putBoolean("rainbow.parameters.logged.out", value)

    var loginRequired: Boolean
        get() = storage.getBoolean("rainbow.parameters.login.required", false)
        set(value) = storage.putBoolean("rainbow.parameters.login.required", value)

    /** The server's URL as set in the settings; its host stands for the server when no [host] is set. */
    val serverUrl: String?
        get() = storage.getStringOrNull(SERVER_URL)

    /**
     * The REST base URL: the server URL when it names [host] (so its scheme and port come from the
     * settings), else https on [host].
     */
    fun newRestUrl(): String {
        val url = serverUrl
        // The server URL is used only when no host is set or its host equals host; otherwise https
        // on host is built. Example: a server URL on host h with port 8443 and host h gives that
        // URL unchanged, while host k gives https on k with no port. URI.create runs only when
        // host is set, and throws IllegalArgumentException on a malformed server URL.
        val base = if (url != null && (host == null || host == URI.create(url).host)) url else "https://$host"
        // Ensures exactly one trailing slash, so callers can append relative paths such as
        // "websocket".
        return if (base.endsWith("/")) base else "$base/"
    }

    /**
     * The XMPP WebSocket URL: as set in the settings, else the REST base URL's host and port with
     * the path "/websocket".
     */
    fun xmppWebSocketUrl(): URI =
        URI.create(storage.getStringOrNull(XMPP_WEBSOCKET_URL) ?: (newRestUrl() + "websocket"))

    fun isAnalyticsEnabled(): Boolean = storage.getBoolean("rainbow.parameters.analytics", false)
    fun isDebugEnabled(): Boolean = storage.getBoolean("rainbow.parameters.debug", false)
    fun isFullLogEnabled(): Boolean = storage.getBoolean("rainbow.parameters.allow.all.log", false)
    fun getPrimaryColor(): Int = storage.getInt("rainbow.customisation.color.primary", 0)

    /** Keeps the user's profile features for the next start. */
    fun saveFeatures(features: List<Feature>) = ObjectStore(storage.context).write("features.ser", ArrayList(features))

    /** Keeps the company's features for the next start. */
    fun saveCompanyFeatures(features: List<Feature>) = ObjectStore(storage.context).write("companyFeatures.ser", ArrayList(features))

    /** Opens [url] in the browser. */
    fun openUrl(url: String?) {
        // A null or empty URL opens nothing.
        if (url.isNullOrEmpty()) return
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // Activity.
        storage.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Forgets the signed-in account and its session, as for a new user or server. */
    fun clear() {
        // host, server, pushToken, number and the logged-out and login-required flags are kept.
        token = null
        login = null
        password = null
        userName = null
        userId = null
        userJid = null
        userCompany = null
        avatar = null
        environment = null
        redirectUrl = null
    }

    companion object {
        const val SERVER_URL = "rainbow.parameters.url"
        const val XMPP_WEBSOCKET_URL = "rainbow.parameters.xmpp.websocket.url"
    }
}
