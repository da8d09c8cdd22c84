package app.ui.callbacks;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.accessibility.PathCommandBase;
import app.config.AppLog;

import java.security.GeneralSecurityException;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * Handles two callbacks: the result of the overlay-permission request, and parsing of serialized
 * Tink HmacKey records.
 */
public final class HmacKeyRegistrar implements d.b_2, qa.d_2.a_2 {
    @Override
    public final void a(Object obj) {
        d.a_2 result = (d.a_2) obj;
        String str = "MainActivity";
        int unused = MainActivity.sentinelCode;
        String valueOf = String.valueOf(result.c);
        StringBuilder sb = new StringBuilder();
        sb.append("resultLauncherOverlayPermission result:");
        sb.append(valueOf);
        AppLog.logInfo(str, sb.toString());
    }

    @Override
    public final PathCommandBase b(qa.w_2 serialization) throws GeneralSecurityException {
        // Any other type URL is rejected with IllegalArgumentException instead of
        // GeneralSecurityException.
        if (serialization.a.equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
            try {
                va.e0_2 keyProto = va.e0_2.J(serialization.c, com.google.crypto.tink.shaded.protobuf.p_2.a());
                // Only key version 0 is accepted; any other version throws.
                if (keyProto.H() == 0) {
                    ra.j_2.a_2 parametersBuilder = new ra.j_2.a_2();
                    parametersBuilder.a = null;
                    parametersBuilder.b = null;
                    parametersBuilder.c = null;
                    parametersBuilder.d = ra.j_2.c_2.e;
                    // The key size comes from the actual key bytes, e.g. 32 bytes gives size 32,
                    // and the tag size and hash come from the stored params.
                    parametersBuilder.a = Integer.valueOf(keyProto.F().size());
                    parametersBuilder.b = keyProto.G().F();
                    parametersBuilder.c = ra.k_2.a(keyProto.G().E());
                    parametersBuilder.d = ra.k_2.b(serialization.e);
                    ra.j_2 parameters = parametersBuilder.a();
                    ra.h.a_2 keyBuilder = new ra.h.a_2();
                    keyBuilder.b = null;
                    keyBuilder.c = null;
                    keyBuilder.a = parameters;
                    byte[] keyBytes = keyProto.F().T();
                    keyBuilder.b = new za.c_2(za.a_2.a(keyBytes));
                    keyBuilder.c = serialization.f;
                    return keyBuilder.a();
                }
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            } catch (com.google.crypto.tink.shaded.protobuf.a0_2 | IllegalArgumentException unused) {
                throw new GeneralSecurityException("Parsing HmacKey failed");
            }
        } else {
            throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
        }
    }

    /**
     * Registers an algorithm mapping on the provider and returns the concatenation of the other
     * two strings.
     */
    public static String registerAlgorithm(ConfigurableProvider configurableProvider, String str, String str2, String str3, String str4) {
        configurableProvider.addAlgorithm(str, str2);
        return str3 + str4;
    }

    public static int computeChecksum(int i, int i2, int i3, int i4, int i5) {
        return dh.v_2.i(i + i2 + i3, i4) + i5;
    }
}
