/*
 * roomLocked takes no arguments, so it does not say which room was locked.
 */
package infrastructure

/**
 * Told by the conference manager when a room whose conference the user does not organise gets
 * locked.
 */
interface ConferenceChangeListener {
    fun roomLocked()
}
