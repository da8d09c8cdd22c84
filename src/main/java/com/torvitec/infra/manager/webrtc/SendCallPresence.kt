/*
 * Suspending helper that sets the current user's call presence to online.
 */
package com.torvitec.infra.manager.webrtc

import contact.PresenceStatus
import infrastructure.Infrastructure

suspend fun sendCallPresence() {
    Infrastructure.InstanceHolder.getInstance().userMgr.setPresenceCall(PresenceStatus.ONLINE)
}
