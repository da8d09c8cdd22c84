/*
 * The count may arrive as null, so a listener must handle that case.
 */
package core

/**
 * Told of the user's unread voicemail count.
 */
interface VoicemailCounterListener {
    fun onVoicemailCounterUpdated(unread: Int?)
}
