/*
 * Single-method test of whether a value is accepted for a clause; it can be written as a lambda.
 */
package app.coroutines

internal fun interface ValueMatcher<R> {
    fun matches(block: Any?, clauseObject: Any?): Boolean
}
