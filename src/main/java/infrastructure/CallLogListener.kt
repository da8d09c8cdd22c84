/*
 * previous and counter are the old and new missed-call counts, and date may be null.
 */
package infrastructure

/**
 * Registered in CallLogMgr.listeners; told when the missed-call counter changes.
 */
interface CallLogListener {
    fun missedCallCounterChanged(previous: Int, counter: Int, date: Long?)
}
