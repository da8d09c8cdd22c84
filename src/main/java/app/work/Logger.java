/*
 * Gives one shared logger through getInstance and defines the five logging calls. The instance is
 * created lazily under LOCK as an AndroidLogger with minimum level 3. That logger forwards to
 * android.util.Log only the calls whose fixed level is at or above that minimum.
 */
package app.work;

import android.util.Log;

public abstract class Logger {
	public static final Object LOCK = new Object();
	public static volatile AndroidLogger instance;

	public static Logger getInstance() {
		AndroidLogger logger;
		// Every call takes the lock, so two threads racing on the first call still get one
		// instance.
		synchronized (LOCK) {
			if (instance == null) {
				instance = new AndroidLogger(3);
			}
			logger = instance;
		}
		return logger;
	}

	public static String tagWithPrefix(String tag) {
		int length = tag.length();
		StringBuilder builder = new StringBuilder(23);
		builder.append("WM-");
		// Caps the tag part at 20 characters, so the result is at most 23 characters. A
		// 25-character tag keeps only its first 20 characters after "WM-".
		if (length >= 20) {
			builder.append(tag.substring(0, 20));
		} else {
			builder.append(tag);
		}
		return builder.toString();
	}

	public abstract void debug(String tag, String message);

	public abstract void error(String tag, String message);

	public abstract void errorWithThrowable(String tag, String message, Throwable throwable);

	public abstract void info(String tag, String message);

	public abstract void warning(String tag, String message);

	public static final class AndroidLogger extends Logger {
		public final int minLevel;

		public AndroidLogger(int minLevel) {
			this.minLevel = minLevel;
		}

		@Override
		public final void debug(String tag, String message) {
			// The thresholds match the android.util.Log level numbers: 3 debug, 4 info, 5 warn, 6
			// error. With minLevel 3 every call is logged, and with minLevel 5 debug and info
			// calls are dropped.
			if (minLevel <= 3) {
				Log.d(tag, message);
			}
		}

		@Override
		public final void error(String tag, String message) {
			if (minLevel <= 6) {
				Log.e(tag, message);
			}
		}

		@Override
		public final void errorWithThrowable(String tag, String message, Throwable throwable) {
			if (minLevel <= 6) {
				Log.e(tag, message, throwable);
			}
		}

		@Override
		public final void info(String tag, String message) {
			if (minLevel <= 4) {
				Log.i(tag, message);
			}
		}

		@Override
		public final void warning(String tag, String message) {
			if (minLevel <= 5) {
				Log.w(tag, message);
			}
		}
	}
}
