/*
 * Checks the hand-written serializer of `BribeVikCall` on several cases. It must read the nested
 * group and skip unknown keys such as "other". It must write the group back so that a second
 * decode still sees it, and leave `group` null when the field is absent. Looking serializers up
 * reflectively by Java class must also find the ones of `Group` and `EmergencyNumbers`.
 */
package bribevik

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A telephony call of the REST API, with the group that its hand-written serializer reads. */
class BribeVikCallSerializationTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun callWithGroupDecodes() {
        val call = json.decodeFromString(BribeVikCall.serializer(), """{"callId":"c1","group":{"displayName":"Sales"},"other":1}""")
        assertEquals("c1", call.callId)
        assertEquals("Sales", call.group!!.displayName)
        // Encoding and decoding again must keep the group. This shows the serializer writes the
        // field as well as reading it.
        val again = json.decodeFromString(BribeVikCall.serializer(), json.encodeToString(BribeVikCall.serializer(), call))
        assertEquals("Sales", again.group!!.displayName)
    }

    @Test
    fun serializersAreFoundByTypeAsRetrofitLooksThemUp() {
        @Suppress("UNCHECKED_CAST")
        val groupSerializer = kotlinx.serialization.serializer(Group::class.java) as kotlinx.serialization.KSerializer<Group>
        assertEquals("Ops", json.decodeFromString(groupSerializer, """{"displayName":"Ops"}""").displayName)
        @Suppress("UNCHECKED_CAST")
        val numbers = kotlinx.serialization.serializer(EmergencyNumbers::class.java) as kotlinx.serialization.KSerializer<EmergencyNumbers>
        // The serializer found by class must equal the one the companion gives.
        assertEquals(EmergencyNumbers.serializer(), numbers)
    }

    @Test
    fun callWithoutGroup() {
        val call = json.decodeFromString(BribeVikCall.serializer(), """{"callId":"c2"}""")
        assertNull(call.group)
    }
}
