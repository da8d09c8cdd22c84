/*
 * Supplies on invoke one of two enum serializers: kind 0 gives WebinarRecordingStatus with the
 * names none, release_complete and failed, and any other kind gives CallLogStatus.
 */
package app.webinar;

import java.lang.annotation.Annotation;

import calllogs.CallLogStatus;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;

public final class RecordingAndCallLogStatusSupplier implements Function0 {
    public final int kind;

    public RecordingAndCallLogStatusSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // The name and annotation arrays line up with values() by index, so a new
                // recording status constant needs a slot in each.
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.manager.webinar.WebinarRecordingStatus", WebinarRecordingStatus.values(),
                        new String[]{"none", "release_complete", "failed"}, new Annotation[][]{null, null, null});
            default:
                // Answered, missed, forwarded and overflowed map to the four CallLogStatus
                // constants in declaration order.
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.rest.calllogs.CallLogStatus", CallLogStatus.values(),
                        new String[]{"answered", "missed", "forwarded", "overflowed"},
                        new Annotation[][]{null, null, null, null});
        }
    }
}
