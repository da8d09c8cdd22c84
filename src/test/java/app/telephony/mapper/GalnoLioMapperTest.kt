/*
 * Checks that `GalnoLioMapper` picks the model from the entity's `KeyKind`, turning stored keys
 * into `SpeedDial` or `FeatureCode`, and carries over the origin, sub-type and number. It also
 * checks that `KeyType.fromValue` and `KeyCategory.fromValue` map server strings, with defaults
 * for null or unknown text.
 */
package app.telephony.mapper

import app.telephony2.GalnoLioEntity
import app.telephony3.model.KeyCategory
import app.telephony3.model.KeyKind
import app.telephony3.model.KeyType
import featurecode.FeatureCode
import featurecode.SpeedDial
import org.junit.Assert.assertEquals
import org.junit.Test

/** Stored telephony keys become speed dials or feature codes, with the server's origin and sub-type. */
class GalnoLioMapperTest {
    /**
     * Every key shares the same positional values, including origin "shared" parsed by
     * `KeyType.fromValue`. Only the kind and the sub-type vary between calls.
     */
    private fun key(type: KeyKind, subType: KeyCategory?) = GalnoLioEntity(
        "k1", "Voicemail", 3, KeyType.fromValue("shared"), true, type, subType, "*86", true
    )

    @Test
    fun speedDialAndFeatureCodeKeysMapToTheirModels() {
        val speedDial = GalnoLioMapper.map(key(KeyKind.SPEED_DIAL, null)) as SpeedDial
        // The whole speed dial is compared, so every field passed in, including origin SHARED and
        // number "*86", must survive the mapping.
        assertEquals(SpeedDial("k1", "Voicemail", 3, KeyType.SHARED, true, "*86", true), speedDial)
        val featureCode = GalnoLioMapper.map(key(KeyKind.FEATURE_CODE, KeyCategory.fromValue("DTMF"))) as FeatureCode
        assertEquals(KeyCategory.DTMF, featureCode.subType)
        assertEquals("*86", featureCode.number)
    }

    @Test
    fun unknownServerValuesFallBackToTheDefaults() {
        // Null becomes PERSONAL, "restrictedshare" becomes RESTRICTED_SHARE, and an unknown
        // category such as "other" becomes DIAL.
        assertEquals(KeyType.PERSONAL, KeyType.fromValue(null))
        assertEquals(KeyType.RESTRICTED_SHARE, KeyType.fromValue("restrictedshare"))
        assertEquals(KeyCategory.DIAL, KeyCategory.fromValue("other"))
    }
}
