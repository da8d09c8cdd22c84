/*
 * Supplies, on each invoke, either the kotlinx.serialization serializer for ChatOption or an
 * object from the platform services provider, chosen by the kind fixed at construction.
 */
package app.webinar;

import java.lang.annotation.Annotation;

import infrastructure.Infrastructure;
import infrastructure.ServiceContainer;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

public final class ChatOptionSupplier implements Function0 {
    /**
     * Selects the result: 0 yields the ChatOption serializer, and any other value falls through to
     * the provider lookup.
     */
    public final int kind;

    public ChatOptionSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Serializer for ChatOption, keyed by its serial names
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.manager.webinar.ChatOption", ChatOption.values(),
                        new String[]{"participant", "visitor", "private"}, new Annotation[][]{null, null, null});
            default:
                // Reached for every kind other than 0; the cast to ServiceContainer is unchecked,
                // so any other platform services type throws ClassCastException.
                return ((ServiceContainer) Infrastructure.InstanceHolder.getInstance().getPlatformServices()).provider.get();
        }
    }
}
