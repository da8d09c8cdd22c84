/*
 * Change callback that carries no data about what changed.
 */
package app.files

/**
 * Told when a file descriptor changes (progress, local file, state).
 */
fun interface FileDescriptorListener {
    fun onChanged()
}
