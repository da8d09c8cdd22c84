/*
 * Holds one alert as plain strings copied from the alert's elements, with no parsing or checks, so
 * times such as sent and expires stay in their text form. Every field starts null and stays null
 * when its element is absent; from, to and stanzaId describe the stanza that carried the alert,
 * not the alert.
 */
package alerts

import org.jxmpp.jid.Jid

/**
 * One received alert (CAP "alert" element): the text fields read by AlertEventExtension, plus the
 * stanza addressing that StanzaDispatcher fills in.
 */
class AlertData {
    @JvmField var identifier: String? = null
    @JvmField var event: String? = null
    @JvmField var expires: String? = null
    @JvmField var certainty: String? = null
    @JvmField var sender: String? = null
    @JvmField var status: String? = null
    @JvmField var urgency: String? = null
    @JvmField var sent: String? = null
    @JvmField var category: String? = null
    @JvmField var description: String? = null
    @JvmField var headline: String? = null
    @JvmField var scope: String? = null
    @JvmField var instruction: String? = null
    @JvmField var contact: String? = null
    @JvmField var msgType: String? = null
    @JvmField var from: Jid? = null
    @JvmField var to: Jid? = null
    @JvmField var stanzaId: String? = null
}
