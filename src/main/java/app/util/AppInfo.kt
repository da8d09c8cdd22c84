/*
 * Supplies the fixed platform name and SDK version string that the client headers report.
 */
package app.util

/** How the SDK names itself to the server (x-rainbow-client headers). */
object AppInfo {
    @JvmStatic
    fun getPlatformName(): String = "android"

    @JvmStatic
    fun getSdkVersion(): String = "2.72.0"
}
