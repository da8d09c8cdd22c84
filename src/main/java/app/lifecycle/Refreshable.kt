/*
 * Declares a single refresh operation that takes no arguments and returns nothing.
 */
package app.lifecycle

interface Refreshable {
	fun refresh()
}
