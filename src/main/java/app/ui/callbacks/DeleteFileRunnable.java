/*
 * Deletes the given file when run, so the deletion can be posted for a later time. File.delete()
 * returns false rather than throwing when nothing is deleted.
 */
package app.ui.callbacks;

import com.torvitec.rainbow.smartcallcontrol.MainActivity;

import java.io.File;

public final class DeleteFileRunnable implements Runnable {
    public final File file;

    public DeleteFileRunnable(File file) {
        this.file = file;
    }

    @Override
    public final void run() {
        int unused = MainActivity.sentinelCode;
        this.file.delete();
    }
}
