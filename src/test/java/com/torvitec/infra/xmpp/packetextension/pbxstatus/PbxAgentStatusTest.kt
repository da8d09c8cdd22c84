/*
 * Builds PBX agent status answers from a version text and a feature list, then parses them with
 * the IQ provider registered for the class. The checks show how the version text is split at the
 * slash: the part before it becomes version, and the part after it sets the oxe or oxo flag.
 */
package com.torvitec.infra.xmpp.packetextension.pbxstatus

import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.util.PacketParserUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The PBX status answer the voicemail manager reads to tell an OXE from an OXO and to keep the PBX features. */
class PbxAgentStatusTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun registerProvider() {
            // as VoicemailMgr.onUpdate registers it
            ProviderManager.addIQProvider(PbxAgentStatusExtensionIQ.ELEMENT, PbxAgentStatusExtensionIQ.NAMESPACE, PbxAgentStatusExtensionIQ.Provider())
        }

        /**
         * Each feature becomes its own repeated features element; with no features, no such
         * element is written.
         */
        private fun answer(version: String, vararg features: String) = PacketParserUtils.parseStanza<PbxAgentStatusExtensionIQ>(
            "<iq xmlns='jabber:client' type='result' id='p1' from='pbxagent@example.com'>" +
                "<pbxagentstatus xmlns='urn:xmpp:pbxagent:monitoring:1'><version>$version</version>" +
                features.joinToString("") { "<features>$it</features>" } + "</pbxagentstatus></iq>"
        )
    }

    @Test
    fun theVersionTextNamesThePbxTypeAfterTheSlash() {
        val oxe = answer("12.4.1/OXE", "VOICEMAIL", "CALL_GROUPS")
        assertEquals("12.4.1", oxe.version)
        assertTrue(oxe.oxe)
        assertFalse(oxe.oxo)
        assertEquals(listOf("VOICEMAIL", "CALL_GROUPS"), oxe.features)

        val oxo = answer("3.1/OXO")
        assertTrue(oxo.oxo)
        assertFalse(oxo.oxe)
        // With no features elements the list is empty but not null, since the !! would throw on
        // null.
        assertTrue(oxo.features!!.isEmpty())

        // A type after the slash other than OXE or OXO sets neither flag.
        val other = answer("1.0/SIP")
        assertFalse(other.oxe || other.oxo)
    }
}
