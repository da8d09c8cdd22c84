/*
 * Turns an incoming group change into a GroupEvent built from the element's id, the inherited
 * action and the scope attribute. The provider calls parseChild for the root and for every nested
 * element, so each call replaces group and the last element read wins.
 */
package com.torvitec.infra.xmpp.packetextension.managementreceipt

import app.group.GroupEvent
import org.jivesoftware.smack.xml.XmlPullParser

class GroupExtension : ManagementExtension() {
    var group: GroupEvent? = null

    override fun getElementName(): String {
        return GroupExtension.ELEMENT
    }

    override fun parseChild(parser: XmlPullParser, elementName: String) {

        val groupId = parser.getAttributeValue("", "id")
        val userId = parser.getAttributeValue("", "userId")
        // The action set by the provider on the root is matched to a ChangeAction value ignoring
        // letter case. A missing or unmatched action becomes UNDEFINED.
        val action = action?.let{ actionValue ->
             GroupEvent.ChangeAction.values().find { it.value.equals(actionValue, true) }
        } ?: GroupEvent.ChangeAction.UNDEFINED

        // A missing scope attribute compares unequal to every value, so it falls through to
        // UNDEFINED, the same as an unknown one.
        val scope =  parser.getAttributeValue("", "scope").let { scopeValue ->
            GroupEvent.ChangeScope.values().find { it.value.equals(scopeValue, true) }
        } ?: GroupEvent.ChangeScope.UNDEFINED

        group = GroupEvent(groupId, action, scope)
    }

    companion object {
        const val ELEMENT = "group"
    }
}
