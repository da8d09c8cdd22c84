package infrastructure

/**
 * Registered with CallLogMgr to follow a call group's call logs.
 */
interface GroupCallLogListener
