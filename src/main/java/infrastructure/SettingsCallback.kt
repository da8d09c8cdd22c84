/*
 * onSettingsError may receive a null Failure, so a listener cannot rely on having details.
 */
package infrastructure

import infra.rest.listeners.Failure

/** Told when the user's settings have been fetched after sign-in, or could not be. */
interface SettingsCallback {
    fun onSettingsUpdated()
    fun onSettingsError(error: Failure?)
}
