package app.lifecycle

import call.control.CallControl

/**
 * Supplies optional collaborators; every member may be null, so callers must check.
 */
interface ResourceProvider {
	val handle: ResourceHandle?
	val capabilities: GsmPhone?
	val settings: CallControl?
}
