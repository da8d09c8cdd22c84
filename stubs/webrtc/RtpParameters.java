// Stand-in for org.webrtc (the WebRTC engine is native Android code that does not load on a JVM):
// sender parameters, as in the real library.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference { DISABLED, MAINTAIN_FRAMERATE, MAINTAIN_RESOLUTION, BALANCED }

    public static class Encoding {
        public String rid;
        public boolean active = true;
        public double bitratePriority = 1.0;
        public int networkPriority = 1;
        public Integer maxBitrateBps;
        public Long ssrc;

        /**
         * Here the scaleResolutionDownBy argument is dropped and Encoding has no field for it,
         * while the real class stores it.
         */
        public Encoding(String rid, boolean active, Double scaleResolutionDownBy) {
            this.rid = rid;
            this.active = active;
        }
    }

    public final String transactionId;
    public DegradationPreference degradationPreference;
    public final List<Encoding> encodings;

    public RtpParameters(String transactionId, DegradationPreference degradationPreference, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.degradationPreference = degradationPreference;
        this.encodings = encodings;
    }

    RtpParameters copy() {
        List<Encoding> list = new ArrayList<>();
        for (Encoding e : encodings) {
            Encoding copy = new Encoding(e.rid, e.active, null);
            copy.bitratePriority = e.bitratePriority;
            copy.networkPriority = e.networkPriority;
            copy.maxBitrateBps = e.maxBitrateBps;
            copy.ssrc = e.ssrc;
            list.add(copy);
        }
        return new RtpParameters(transactionId, degradationPreference, list);
    }
}
