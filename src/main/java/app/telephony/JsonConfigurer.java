/*
 * Configuration block for a kotlinx.serialization JsonBuilder that changes the builder in place
 * and returns Unit.
 */
package app.telephony;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.json.JsonBuilder;

/**
 * Json builder setup that turns explicit nulls off.
 */
public final class JsonConfigurer implements Function1<JsonBuilder, Unit> {
    @Override
    public final Unit invoke(JsonBuilder builder) {
        // A null receiver throws here before any setting changes.
        Intrinsics.checkNotNullParameter(builder, "$this$Json");
        // With this off, encoded output omits properties whose value is null.
        builder.setExplicitNulls(false);
        return Unit.INSTANCE;
    }
}
