/*
 * Holds a notification id, a notification and a foreground service type as one immutable value.
 * Equality and hash code cover all three fields.
 */
package app.work;

import android.app.Notification;

public final class ForegroundInfo {
	public final int notificationId;
	public final Notification notification;
	public final int foregroundServiceType;

	public ForegroundInfo(int notificationId, Notification notification, int foregroundServiceType) {
		this.notificationId = notificationId;
		this.notification = notification;
		this.foregroundServiceType = foregroundServiceType;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o != null) {
			Class clazz = o.getClass();
			// Requires an exact class match, so only another ForegroundInfo can be equal.
			if (ForegroundInfo.class == clazz) {
				ForegroundInfo info = (ForegroundInfo) o;
				if (notificationId != info.notificationId) {
					return false;
				}
				if (foregroundServiceType != info.foregroundServiceType) {
					return false;
				}
				// Compared last, after the two int fields. The notification must be non-null here
				// and in hashCode.
				return notification.equals(info.notification);
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Combines the fields with multiplier 31. For example, id 2 and type 8 give (2*31+8)*31 =
		// 2170, and the notification's hash is added to that.
		int i = (notificationId * 31 + foregroundServiceType) * 31;
		return notification.hashCode() + i;
	}

	@Override
	public final String toString() {
		return "ForegroundInfo{mNotificationId=" + notificationId + ", mForegroundServiceType=" + foregroundServiceType + ", mNotification=" + notification + "}";
	}
}
