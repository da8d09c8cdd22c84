/*
 * Single-method callback that receives a list of values; it can be written as a lambda.
 */
package app.semantics

fun interface SemanticsListener {
    fun onChanged(value: List<Any?>)
}
