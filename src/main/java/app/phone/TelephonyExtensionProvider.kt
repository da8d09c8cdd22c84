/*
 * Smack extension provider that builds a TelephonyExtension straight from the pull parser,
 * ignoring the depth and XML environment arguments.
 */
package app.phone

import com.torvitec.infra.xmpp.packetextension.telephony.TelephonyExtension
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser

class TelephonyExtensionProvider : ExtensionElementProvider<TelephonyExtension>() {
    override fun parse(parser: XmlPullParser, depth: Int, xmlEnvironment: XmlEnvironment): TelephonyExtension {
        return TelephonyExtension(parser)
    }
}
