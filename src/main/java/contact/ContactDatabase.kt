/*
 * deleteAllFiles removes the contacts folder under filesDir together with all it holds, so the
 * folder itself no longer exists afterwards.
 */
package contact

import android.content.Context
import java.io.File

/** The files kept for contacts (their photos), in the app's files folder. */
class ContactDatabase(context: Context) {
    private val folder = File(context.filesDir, "contacts")

    fun deleteAllFiles() {
        folder.deleteRecursively()
    }
}
