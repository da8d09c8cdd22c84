/*
 * Functional interface, so any lambda returning an Int can serve as one.
 */
package db.tables

fun interface NumberProvider {
    fun getNumber(): Int
}
