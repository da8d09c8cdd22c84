/*
 * Builds one of two kotlinx.serialization enum serializers on invoke: kind 0 gives the LinkType
 * serializer and any other kind the ChannelItemType serializer, each mapping constants to the
 * listed serial names.
 */
package app.webinar;

import java.lang.annotation.Annotation;

import app.channel.ChannelItemType;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

public final class LinkAndChannelTypeSupplier implements Function0 {
    public final int kind;

    public LinkAndChannelTypeSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Serial names pair with LinkType.values() by position, so the participant,
                // speaker and guest speaker constants must keep this order.
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.manager.webinar.LinkType", LinkType.values(),
                        new String[]{"webinar-participant", "webinar-speaker", "webinar-guest-speaker"},
                        new Annotation[][]{null, null, null}, null);
            default:
                // Four serial names and four null annotation slots, one per ChannelItemType
                // constant, matched by index; adding a constant needs an entry in both arrays.
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.manager.channel.ChannelItemType", ChannelItemType.values(),
                        new String[]{"urn:xmpp:channels:basic", "urn:xmpp:channels:html", "urn:xmpp:channels:markdown",
                        "urn:xmpp:channels:data"}, new Annotation[][]{null, null, null, null}, null);
        }
    }
}
