/*
 * Supplies on invoke either a plain enum serializer for WebinarState, which uses the constant
 * names as serial names because no names array is passed, or Boolean.TRUE for any other kind.
 */
package app.webinar;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

public final class WebinarStateSupplier implements Function0 {
    public final int kind;

    public WebinarStateSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return EnumsKt.createSimpleEnumSerializer("com.torvitec.infra.manager.webinar.WebinarState", WebinarState.values());
            default:
                return Boolean.TRUE;
        }
    }
}
