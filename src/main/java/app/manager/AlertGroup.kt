/*
 * Callback that receives no alert data, only the fact that one arrived.
 */
package app.manager

/**
 * Registered in AlertMgr.alerts; told of each alert that arrives.
 */
interface AlertGroup {
    fun onAlertReceived()
}
