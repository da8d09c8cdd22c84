/*
 * Converts a stored telephony key entity into a SpeedDial or a FeatureCode model, chosen by the
 * entity's kind. The return type is Any, so callers must check which model they received.
 */
package app.telephony.mapper

import app.telephony2.GalnoLioEntity
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyKind
import featurecode.FeatureCode
import featurecode.SpeedDial

/**
 * Turns a stored telephony key into its model: a SpeedDial or a FeatureCode.
 */
object GalnoLioMapper {
    fun map(entity: GalnoLioEntity): Any = when (entity.type) {
        KeyKind.SPEED_DIAL -> SpeedDial(
            entity.keyId, entity.keyName, entity.position, entity.origin, entity.locked, entity.phoneNumber, entity.active
        )
        // A feature code with no stored subtype is treated as a dialled code.
        KeyKind.FEATURE_CODE -> FeatureCode(
            entity.keyId, entity.keyName, entity.position, entity.origin, entity.locked, entity.phoneNumber, entity.active,
            entity.subType ?: KeyCategory.DIAL
        )
    }
}
