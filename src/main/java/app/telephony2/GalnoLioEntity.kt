package app.telephony2

import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyKind
import app.telephony3.model.KeyType

/**
 * A telephony key as stored in the telephony_keys table: a speed dial or a feature code.
 */
class GalnoLioEntity(
    val keyId: String,
    val keyName: String,
    val position: Int,
    val origin: KeyType,
    val locked: Boolean,
    val type: KeyKind,
    val subType: KeyCategory?,
    val phoneNumber: String,
    val active: Boolean,
)
