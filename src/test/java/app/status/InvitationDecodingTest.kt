/*
 * Decodes invitation lists the way the invitations REST calls return them. The status is mapped by
 * its server spelling, so "auto-accepted" becomes AUTO_ACCEPTED. The server's "type" field does
 * not fill the invitation's `type`. A status the enum does not know leaves `status` null, while
 * the rest of that entry, and the list, still decode.
 */
package app.status

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The invitation lists as the invitations REST calls answer them (decoded as the app's Retrofit JSON does). */
class InvitationDecodingTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun statusIsReadByItsServerValueAndTheServerTypeIsNotTheListKind() {
        val list = json.decodeFromString(
            ListSerializer(Invitation.serializer()),
            """[{"id": "i1", "type": "visibility", "status": "auto-accepted", "invitingJid": "bob@example.com", "invitedEmail": "alice@example.com"},
                {"id": "i2", "type": "registration", "status": "expired"}]"""
        )
        assertEquals(RequestStatus.AUTO_ACCEPTED, list[0].status)
        assertEquals("bob@example.com", list[0].invitingJid)
        // The JSON says "visibility" here, yet `type` stays null.
        assertNull(list[0].type)
        // a status this version does not know leaves the invitation without one
        assertEquals("i2", list[1].id)
        assertNull(list[1].status)
    }
}
