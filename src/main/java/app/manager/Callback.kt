/*
 * Single-method interface: implementers get an onComplete call carrying no data.
 */
package app.manager

interface Callback {

    fun onComplete()
}
