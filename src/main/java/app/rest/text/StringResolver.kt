/*
 * Maps a resource identifier to its text.
 */
package app.rest.text

interface StringResolver {

    fun resolve(resourceIdentifier: String): String
}
