/*
 * Declares a single read-only property exposing a FetchContactFromServerCoroutine.
 */
package app.intent

interface ActionProvider {
    val action: FetchContactFromServerCoroutine
}
