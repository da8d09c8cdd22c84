/*
 * Exposes the id, timestamp and nested call-log event of a parsed call-log result.
 */
package com.torvitec.infra.xmpp.packetextension.calllog

interface ICallLogPacketExtension {
    val callLogEvent: CallLogExtension

    val id: String
    val timestamp: Long
}
