/*
 * Wraps an Intent in a Runnable; each run broadcasts that same Intent through the application-wide
 * context returned by MyApplication.
 */
package app.config;

import android.content.Intent;

import com.torvitec.rainbow.smartcallcontrol.MyApplication;

public final class BroadcastSendTask implements Runnable {
	public final Intent intent;

	public BroadcastSendTask(Intent intent) {
		this.intent = intent;
	}

	@Override
	public final void run() {
        MyApplication.Companion.getAppContext().sendBroadcast(intent);
	}
}
