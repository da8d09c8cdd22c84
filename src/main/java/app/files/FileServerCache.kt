/*
 * Maps file ids to paths under the app's cache directory and removes them; Android may clear that
 * directory when storage runs low.
 */
package app.files

import android.content.Context
import java.io.File

/**
 * Local copies of server files, one folder per file id under the app's cache folder.
 */
class FileServerCache(private val context: Context) {

    fun dir(): File = File(context.cacheDir, "files")

    /**
     * The cache file for the given file id and name (its folder is created); folder names an
     * optional sub-folder of the cache.
     */
    fun getCacheFile(folder: String?, id: String?, name: String): File {
        // Example: folder thumb, id 42 and name a.png give cacheDir/files/thumb/42/a.png; with
        // folder and id both null it is cacheDir/files/a.png. Only the folders are made, not the
        // file.
        var parent = if (folder == null) dir() else File(dir(), folder)
        if (id != null) parent = File(parent, id)
        parent.mkdirs()
        return File(parent, name)
    }

    fun deleteCacheFile(id: String?) {
        if (id.isNullOrEmpty()) return
        // Removes only dir()/id, so copies filed under a folder are not reached.
        File(dir(), id).deleteRecursively()
    }
}
