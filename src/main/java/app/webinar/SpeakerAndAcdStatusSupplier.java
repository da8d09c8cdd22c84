/*
 * Supplies on invoke either the WebinarSpeakerStatus serializer for kind 0 or, for any other kind,
 * the serializer for AcdStatusResponse.AcdState. The AcdState serial names contain spaces and
 * mixed case, so they differ from the constant names.
 */
package app.webinar;

import java.lang.annotation.Annotation;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;
import rest.telephony.hybrid.AcdStatusResponse;

public final class SpeakerAndAcdStatusSupplier implements Function0 {
    public final int kind;

    public SpeakerAndAcdStatusSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // Accepted, invited and rejected pair with the first three WebinarSpeakerStatus
                // constants in declaration order.
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.manager.webinar.WebinarSpeakerStatus", WebinarSpeakerStatus.values(),
                        new String[]{"accepted", "invited", "rejected"}, new Annotation[][]{null, null, null});
            default:
                // The last state has no serial name of its own
                return EnumsKt.createAnnotatedEnumSerializer("com.torvitec.infra.rest.telephony.hybrid.AcdStatusResponse.AcdState", AcdStatusResponse.AcdState.values(),
                        new String[]{"Ready", "Null", "Null Preassigned", "Work After Call", "Not Ready",
                        "Not Ready Pause", "Not Ready Work After Call", "Busy", null},
                        new Annotation[][]{null, null, null, null, null, null, null, null, null});
        }
    }
}
