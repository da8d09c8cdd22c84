/*
 * Maps ListChangeListener's callback onto onDataChanged, so implementers need only that one
 * method.
 */
package app.observable

import list.ListChangeListener

/**
 * Told when the data it watches changes; added to an ArrayItemList's listeners, such as a
 * conversation's messages.
 */
interface DataChangedListener : ListChangeListener {
    fun onDataChanged()

    override fun onListChanged() = onDataChanged()
}
