/*
 * Declares a single method that receives an enabled flag.
 */
package app.lifecycle

interface Switchable {
	fun setEnabled(isEnabled: Boolean)
}
