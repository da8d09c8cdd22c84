/*
 * Exposes an optional handle, GsmPhone and ConfigStore, and any of them may be null.
 */
package app.lifecycle

import app.call.control.ConfigStore

interface ResourceProvider {
	val handle: ResourceHandle?
	val capabilities: GsmPhone?
	val settings: ConfigStore?
}
