/*
 * Value holder for a key with id, name, position, origin, lock and active flags, number and
 * category; defaults are empty, PERSONAL, DTMF.
 */
package featurecode

import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyType

data class FeatureCode(
    val id: String,
    val name: String,
    val position: Int,
    val origin: KeyType,
    val locked: Boolean,
    val number: String,
    val active: Boolean,
    val subType: KeyCategory
) {
    constructor(): this("", "",  0, KeyType.PERSONAL, false, "",true,  KeyCategory.DTMF)
}
