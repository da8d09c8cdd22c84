package app.handlers

import app.room2.SignedInSdk
import app.room2.SignedInSdk.send
import com.torvitec.rainbow.smartcallcontrol.MyApplication
import core.VoicemailCounterListener
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StandardExtensionElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Voicemail: a message-waiting notification fetches the server's voicemail list and gives each voicemail its caller; a visual voicemail receipt its recording. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class VoicemailMgrTest {
    private val features get() = "enduser/v1.0/users/${SignedInSdk.aliceId}/profiles/features"

    @After
    fun removeFeatures() {
        for (ref in listOf("WEBRTC_MODULATE_VIDEO_QUALITY", "TELEPHONY_VOICE_MAIL")) SignedInSdk.server.rest.removeItem(features, ref)
    }

    @Test
    fun theCounterListenersGetTheTotalOfTheGroupsCounters() {
        val voicemailMgr = SignedInSdk.start().voicemailMgr
        val totals = mutableListOf<Int?>()
        voicemailMgr.counterListeners.add(object : VoicemailCounterListener {
            override fun onVoicemailCounterUpdated(unread: Int?) { totals.add(unread) }
        })
        voicemailMgr.voicemailCounters["group-1"] = 2
        voicemailMgr.voicemailCounters["group-2"] = 3
        voicemailMgr.notifyTotalCounter()
        assertEquals(listOf(5), totals)
    }

    @Test
    fun aMessageWaitingNotificationFetchesTheVoicemails() {
        val rest = SignedInSdk.server.rest
        for (ref in listOf("WEBRTC_MODULATE_VIDEO_QUALITY", "TELEPHONY_VOICE_MAIL")) {
            rest.addItem(features, buildJsonObject {
                put("id", ref); put("featureId", ref); put("featureUniqueRef", ref); put("featureName", ref); put("featureType", "boolean")
                put("isEnabled", true); put("addedDate", JsonNull); put("lastUpdateDate", JsonNull)
            })
        }
        rest.setDocument("telephony/v1.0/voicemessages", buildJsonObject {
            putJsonObject("voicemessages") {
                put("voiceMessageList", JsonArray(listOf(buildJsonObject {
                    put("id", "vm1"); put("jid", JsonNull); put("unread", true); put("length", 12)
                    put("date", "2024-01-02T03:04:05"); put("from", "+33123456789")
                    putJsonObject("identity") { put("firstName", "Carol"); put("lastName", "Caller"); put("displayName", "Carol Caller") }
                })))
            }
        })
        val infra = SignedInSdk.signIn()
        infra.userMgr.user.hasVoicemailRestApi = true
        SignedInSdk.await { infra.capabilities.takeIf { it.isEnabled && it.isAway } }

        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.headline,
            StandardExtensionElement.builder("telephony", "urn:xmpp:pbxagent:telephony:1")
                .addElement(StandardExtensionElement.builder("mwi", "urn:xmpp:pbxagent:telephony:1")
                    .addElement(StandardExtensionElement.builder("message", "urn:xmpp:pbxagent:telephony:1")
                        .addAttribute("type", "voice").addAttribute("new", "1").addAttribute("old", "0").build()).build()).build())

        val voicemail = SignedInSdk.await { infra.voicemailMgr.voicemailList.snapshot().singleOrNull() }
        assertEquals("vm1", voicemail.id)
        assertEquals("Carol", SignedInSdk.await { voicemail.contact }.firstName)

        // the recording of a voicemail is announced by a visual voicemail receipt; its descriptor comes from the server
        rest.addItem("filestorage/v1.0/files", buildJsonObject { put("id", "vmfile1"); put("fileName", "message.mp3"); put("size", 100) })
        SignedInSdk.sender().send(SignedInSdk.aliceJid, Message.Type.normal,
            StandardExtensionElement.builder("visualvoicemail", "jabber:iq:configuration")
                .addAttribute("action", "create").addAttribute("msgid", "vm1").addElement("fileid", "vmfile1").build())
        SignedInSdk.await { voicemail.state?.fileName?.takeIf { it == "message.mp3" } }
    }
}
