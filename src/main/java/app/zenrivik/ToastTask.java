/*
 * Runnable that shows its message as a long Toast using the service's application context. Toast
 * needs a thread with a Looper, such as the main thread.
 */
package app.zenrivik;

import android.widget.Toast;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;

public final class ToastTask implements Runnable {

    public final RainbowConnectionService service;

    public final String message;

    public ToastTask(RainbowConnectionService r, String string) {
        this.service = r;
        this.message = string;
    }

    @Override
    public final void run() {
        Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
