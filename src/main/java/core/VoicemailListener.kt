/*
 * The callback carries no data, so a listener fetches any greetings it needs.
 */
package core

/**
 * Told when the user's voicemail greetings change.
 */
interface VoicemailListener {
    fun onGreetingsChanged()
}
