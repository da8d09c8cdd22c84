/*
 * Handles media pillar registration status IQs: marks matching endpoints registered or not,
 * recomputes automatic VoIP state, cancels the first-check timer and tells routing listeners when
 * the active-media-pillar state flipped.
 */
package app.routing;

import com.torvitec.infra.xmpp.packetextension.mediapillar.MediaPillarRegisterStatusIQ;

import infrastructure.RoutingStateListener;

import logging.Logger;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

public final class PresenceStanzaListener implements StanzaListener {

    public final RoutingManager routingMgr;

    public PresenceStanzaListener(final RoutingManager routingManager) {
        this.routingMgr = routingManager;
    }

    @Override
    public void processStanza(final Stanza packet) {
        final MediaPillarRegisterStatusIQ presence = (MediaPillarRegisterStatusIQ) packet;

        // Captured before any endpoint is updated so the change can be detected at the end.
        final boolean isRegistered = routingMgr.hasActiveMediaPillar();

        final String jid = presence.getFrom().asBareJid().toString();
        for (final JidRegistration jidRegistration : routingMgr.mediaPillarEndpoints) {
            if (Intrinsics.areEqual(jidRegistration.getJid(), jid)) {
                // Only the exact status string registered counts; any other value, including null,
                // marks the endpoint unregistered, and every endpoint with the same bare JID is
                // updated.
                jidRegistration.setRegistered("registered".equals(presence.getStatus()));
            }
        }

        routingMgr.autoVoipEnabled = routingMgr.hasActiveMediaPillar();

        Logger.e("RoutingMgr", "stopFirstMediaPillarCheckTimer");
        if (routingMgr.firstMediaPillarCheckTimer != null) {
            routingMgr.firstMediaPillarCheckTimer.cancel();
        }

        routingMgr.checkAutomaticVoIPActivation();

        // For example, no registered pillar before and a first one reporting registered gives
        // false against true, so listeners are notified once.
        if (isRegistered != routingMgr.autoVoipEnabled) {
            for (final RoutingStateListener listener : routingMgr.listeners) {
                listener.onRoutingStateChanged();
            }
            Logger.e("RoutingMgr", "MediaPillar is now registered : " + routingMgr.autoVoipEnabled);
        }
    }
}
