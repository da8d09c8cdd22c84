/*
 * Key record like FeatureCode but without a category; the no-arg constructor gives empty strings,
 * position zero, PERSONAL.
 */
package featurecode

import app.telephony3.model.KeyType

data class SpeedDial(
    val id: String,
    val name: String,
    val position: Int,
    val origin: KeyType,
    val locked: Boolean,
    val number: String,
    val active: Boolean
) {
    constructor(): this("", "", 0, KeyType.PERSONAL, false, "", true)
}
