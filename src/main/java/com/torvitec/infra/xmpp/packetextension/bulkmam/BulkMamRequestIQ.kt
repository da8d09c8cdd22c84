/*
 * Builds a bulk message-archive query IQ whose child is a query element in the urn:xmpp:mam:1:bulk
 * namespace. The constructor sets type, id and recipient and builds a submitted data form with a
 * hidden FORM_TYPE and an optional "with" filter. It also stores the paging values.
 * getIQChildElementBuilder writes the form and, when maxResults is positive, a Result Set
 * Management set element.
 */
package com.torvitec.infra.xmpp.packetextension.bulkmam

import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Nonza
import org.jivesoftware.smackx.xdata.FormField
import org.jivesoftware.smackx.xdata.packet.DataForm
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

class BulkMamRequestIQ : IQ, Nonza {

    companion object {
        val NAMESPACE = "urn:xmpp:mam:1:bulk";
        val ELEMENT = "query";
    }

    private val dataForm: DataForm;
    private val maxResults: Int;
    private val beforeId: String?;

    /**
     * The fields are assigned after the super call and before any serialisation, because
     * getIQChildElementBuilder reads all three.
     */
    constructor(type: Type, to: String?, filterWith: String?, stanzaId: String?, maxResults: Int, before: String?) : super(ELEMENT, NAMESPACE) {
        this.type = type
        this.setStanzaId(stanzaId)

        // A null or empty address leaves the recipient unset. If the address cannot be parsed, jid
        // stays null and setTo(null) is called.
        if (to != null && to.isNotEmpty()) {
            var jid: Jid? = null
            try {
                jid = JidCreate.from(to)
            } catch (e: XmppStringprepException) {
            }

            this.setTo(jid)
        }

        val dataFormBuilder = DataForm.builder(org.jivesoftware.smackx.xdata.packet.DataForm.Type.submit)

        // The hidden FORM_TYPE field marks the form as an archive query form.
        dataFormBuilder.addField(FormField.buildHiddenFormType("urn:xmpp:mam:1"));

        // A null filter omits the with field entirely; an empty string still adds it with an empty
        // value.
        if (filterWith != null) {
            dataFormBuilder.addField(FormField.textSingleBuilder("with").setValue(filterWith).build())
        }

        this.dataForm = dataFormBuilder.build()
        this.maxResults = maxResults
        this.beforeId = before
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // Closes the query opening tag before the data form is appended inside it.
        xml.rightAngleBracket()

        // <x xmlns="jabber:x:data" ... />
        xml.append(this.dataForm.toXML(""))

        // <set xmlns="http://jabber.org/protocol/rsm">
        if (this.maxResults > 0) {

            // Paging is written only when maxResults is above zero; with zero or a negative value
            // no set element is sent. For maxResults 50 the set element holds max 50 plus a before
            // value.
            xml.halfOpenElement("set");
            xml.optAttribute("xmlns", "http://jabber.org/protocol/rsm");
            xml.rightAngleBracket();

            xml.optElement("max", this.maxResults.toString());

            if (this.beforeId == null)
                // A null beforeId is sent as an empty before value, which under Result Set
                // Management asks for the last page of results.
                xml.optElement("before", "");
            else
                xml.optElement("before", this.beforeId);

            xml.closeElement("set");
        }

        // The query closing tag is left to the IQ base class, which appends it after this builder
        // returns.
        return xml
    }

}
