/*
 * A single no-argument callback; it carries no data about the change.
 */
package app.manager

/**
 * Registered in WhatsNewMgr.listeners; told when the what's-new list is fetched or an item is read.
 */
interface WhatsNewListener {
    fun onComplete()
}
