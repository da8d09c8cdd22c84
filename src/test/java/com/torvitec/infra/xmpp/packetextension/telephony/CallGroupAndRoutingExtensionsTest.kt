/*
 * Parses headline messages that each carry several telephony configuration extensions, then checks
 * the fields of every typed extension. Six providers are registered for the class. Two share the
 * element name rvcpgroup and differ only by namespace, while routing and clir share one namespace
 * and differ by element name. One message holds a call group member update, a group notification
 * and a supervision group change. The other holds routing destinations, a CLIR setting and a
 * personal routine change. So the checks also show that extensions side by side in one message do
 * not hide each other.
 */
package com.torvitec.infra.xmpp.packetextension.telephony

import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The call group and routing messages the call group and routing managers listen to. */
class CallGroupAndRoutingExtensionsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun registerProviders() {
            // as CallGroupMgr.onUpdate and RoutingManager.onUpdate register them
            ProviderManager.addExtensionProvider("rvcpgroup", "jabber:iq:configuration", CallGroupExtension.Provider())
            // This provider has the same element name as the one above but a different namespace,
            // so getExtension by class finds the notification on its own.
            ProviderManager.addExtensionProvider("rvcpgroup", "urn:xmpp:group:notification:0", CallGroupExtensionNotification.Provider())
            ProviderManager.addExtensionProvider("supervisiongroup", "jabber:iq:configuration", SupervisionGroupExtension.Provider())
            ProviderManager.addExtensionProvider("routing", "urn:xmpp:rvcp:userConfiguration:1", RoutingExtension.Provider())
            ProviderManager.addExtensionProvider("clir", "urn:xmpp:rvcp:userConfiguration:1", ClirExtension.Provider())
            ProviderManager.addExtensionProvider("personalRoutines", "urn:xmpp:pbxagent:telephony:1", PersonalRoutineExtension.Provider())
        }

        private fun parse(body: String): Message =
            PacketParserUtils.parseStanza("<message xmlns='jabber:client' type='headline' from='pcg.example.com' id='m1'>$body</message>")
    }

    @Test
    fun callGroupMemberUpdateAndNotificationAreReadSideBySide() {
        val message = parse(
            "<rvcpgroup xmlns='jabber:iq:configuration'><groupId>g1</groupId><event>member-updated</event>" +
                "<memberId>u2</memberId><memberStatus>busy</memberStatus><roles>member,manager</roles><position>2</position></rvcpgroup>" +
                "<rvcpgroup xmlns='urn:xmpp:group:notification:0' action='incoming-blacklist-updated' groupId='g1'/>" +
                "<supervisiongroup xmlns='jabber:iq:configuration'><groupId>s1</groupId><event>updated</event><memberId>u3</memberId>" +
                "<supervised>true</supervised></supervisiongroup>"
        )
        val group = message.getExtension(CallGroupExtension::class.java)
        assertEquals("g1", group.groupId)
        assertEquals("member-updated", group.event)
        assertEquals("u2", group.memberId)
        assertEquals("busy", group.memberStatus)
        // The comma-separated roles text "member,manager" is split into a list of two.
        assertEquals(listOf("member", "manager"), group.roles)
        // The position text "2" becomes the Int 2.
        assertEquals(2, group.position)
        val notification = message.getExtension(CallGroupExtensionNotification::class.java)
        // The notification takes action and groupId from attributes, whereas the configuration
        // rvcpgroup reads child elements.
        assertEquals("incoming-blacklist-updated", notification.action)
        assertEquals("g1", notification.groupId)
        val supervision = message.getExtension(SupervisionGroupExtension::class.java)
        assertEquals("s1", supervision.groupId)
        assertEquals("u3", supervision.memberId)
        // supervised stays the string "true", unlike ClirExtension.active, which is read as a
        // boolean.
        assertEquals("true", supervision.supervised)
    }

    @Test
    fun routingDestinationsClirAndRoutineChangesAreRead() {
        val message = parse(
            "<routing xmlns='urn:xmpp:rvcp:userConfiguration:1'><destination id='d1' deviceId='dev1' type='webrtc'/>" +
                "<destination id='d2' deviceId='dev2' type='sip'/></routing>" +
                "<clir xmlns='urn:xmpp:rvcp:userConfiguration:1' active='true'/>" +
                "<personalRoutines xmlns='urn:xmpp:pbxagent:telephony:1' routineId='r1' action='activate'/>"
        )
        val routing = message.getExtension(RoutingExtension::class.java)
        // Each destination element becomes one routing entry in document order, with its deviceId
        // and type attributes.
        assertEquals(listOf("dev1", "dev2"), routing.routing.map { it.deviceId })
        assertEquals("webrtc", routing.routing[0].type)
        assertTrue(message.getExtension(ClirExtension::class.java).active)
        val routine = message.getExtension(PersonalRoutineExtension::class.java)
        assertEquals("r1", routine.routineId)
        // The routine id and action come from the attributes of personalRoutines.
        assertEquals("activate", routine.action)
    }
}
