/*
 * read and write pair up by file name under filesDir using Java serialization, so only
 * Serializable values can be stored, and read returns Any? for the caller to cast.
 */
package storage

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps serialized objects in named files of the app's private files folder (for instance the
 * saved feature lists "features.ser" and "companyFeatures.ser").
 */
class ObjectStore(private val context: Context) {

    /**
     * The object stored under name, or null when there is none or it cannot be read.
     */
    fun read(name: String): Any? {
        val file = File(context.filesDir, name)
        if (!file.exists()) return null
        return try {
            // Any failure to open or deserialize, including a class that has changed since the
            // object was written, yields null, just like an absent file.
            ObjectInputStream(file.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            null
        }
    }

    fun write(name: String, value: Serializable) {
        // This replaces any earlier content of the file. Exceptions are not caught here, and use
        // closes the stream either way.
        ObjectOutputStream(File(context.filesDir, name).outputStream()).use { it.writeObject(value) }
    }
}
