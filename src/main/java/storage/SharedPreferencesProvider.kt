/*
 * Opens the private "rainbow_sdk" preferences file through the application context.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

/** The SDK's one preferences file (settings, session and account values). */
class SharedPreferencesProvider private constructor(context: Context) {
    /**
     * Using applicationContext means no activity context is held, and MODE_PRIVATE limits the file
     * to this app.
     */
    val sharedPreferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("rainbow_sdk", Context.MODE_PRIVATE)

    /**
     * getInstance builds a new provider on every call; only the preferences object beneath it is
     * shared.
     */
    companion object {
        /** The platform keeps one preferences object per file, so each provider shares it. */
        @JvmStatic
        fun getInstance(context: Context) = SharedPreferencesProvider(context)
    }
}
