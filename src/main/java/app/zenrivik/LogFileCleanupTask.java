/*
 * Runnable that deletes the File held as its payload and logs the result.
 */
package app.zenrivik;

import app.config.AppLog;

import java.io.File;


public final class LogFileCleanupTask implements Runnable {

    /**
     * Type 0 expects a File to delete.
     */
    public final int type;
    public final Object payload;

    public LogFileCleanupTask(Object object, int n2) {
        this.type = n2;
        this.payload = object;
    }

    @Override
    public final void run() {
        File file = (File)this.payload;
        // Any exception thrown by delete is caught and logged as a warning, so it does not leave
        // run.
        try {
            file.delete();
            AppLog.logDebug("RainbowConnectionService", "sendLogFile delete zip file succeeded " + file);
        }
        catch (Exception exception) {
            AppLog.logWarn("RainbowConnectionService", "sendLogFile delete zip file failed " + file);
        }
    }
}
