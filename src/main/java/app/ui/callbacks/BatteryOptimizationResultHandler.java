package app.ui.callbacks;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import app.config.AppLog;

import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;

/**
 * Logs the result code returned from the battery optimization settings request.
 */
public final class BatteryOptimizationResultHandler implements d.b_2 {
    @Override
    public final void a(Object obj) {
        d.a_2 result = (d.a_2) obj;
        String str = "MainActivity";
        int unused = MainActivity.sentinelCode;
        String valueOf = String.valueOf(result.c);
        StringBuilder sb = new StringBuilder();
        sb.append("resultLauncherIgnoreBatteryOptimization result:");
        sb.append(valueOf);
        AppLog.logInfo(str, sb.toString());
    }

    /**
     * Appends str to sb, registers str2 under the resulting name, and returns a new builder that
     * starts with str3.
     */
    public static StringBuilder registerAlgorithm(String str, String str2, String str3, StringBuilder sb, ConfigurableProvider configurableProvider) {
        sb.append(str);
        configurableProvider.addAlgorithm(str2, sb.toString());
        return new StringBuilder().append(str3);
    }

    public static int combineChecksum(int i, int i2, int i3, int i4) {
        return dh.y_2.i(i + i2, i3) + i4;
    }
}
