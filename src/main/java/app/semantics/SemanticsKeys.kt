/*
 * Holds the single key under which reported value lists are stored.
 */
package app.semantics

object SemanticsKeys {
    val key = SemanticsKey<List<Any?>>()
}
