/*
 * Declares acquire and release, two handle operations without arguments.
 */
package app.lifecycle

interface ResourceHandle {
	fun acquire()
	fun release()
}
