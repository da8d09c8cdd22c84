/*
 * Orders groups of call logs by their first log's date; an empty group cannot be compared.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

import contact.Contact

class CallLogGroup(contact: Contact) : Comparable<CallLogGroup> {
    val callLogs = ArrayList<CallLog>()
    override fun compareTo(other: CallLogGroup): Int {
        return callLogs[0].date.compareTo(other.callLogs[0].date)
    }

}
