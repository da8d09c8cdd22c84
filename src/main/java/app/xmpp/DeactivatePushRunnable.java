/*
 * Asks the XMPP domain to unregister this device from push notifications through the ad-hoc
 * command "unregister-push". It gives up with a warning when no push token is stored. Otherwise it
 * fills a form with the token, the fixed device name "android", the device id from Settings.Secure
 * and, if present, the application id. It runs the command on the session's connection and logs
 * the outcome. Failures are logged as warnings and never rethrown, so callers cannot tell whether
 * deactivation happened.
 */
package app.xmpp;

import android.provider.Settings;

import config.BuildConfig;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.jivesoftware.smackx.commands.AdHocCommand;
import org.jivesoftware.smackx.commands.AdHocCommandManager;
import org.jivesoftware.smackx.commands.RemoteCommand;
import org.jivesoftware.smackx.xdata.AbstractSingleStringValueFormField;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.TextSingleFormField;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import logging.Logger;

public final class DeactivatePushRunnable implements Runnable {
	public final XmppSession pushManager;

	public DeactivatePushRunnable(XmppSession pushManager) {
		this.pushManager = pushManager;
	}

	@Override
	public final void run() {
		Logger.info("XmppPushMgr", ">deActivatePushNotification");
        String pushToken = pushManager.serviceContainer.getConfigStore().getPushToken();
		if (pushToken == null || pushToken.length() == 0) {
            Logger.warning("XmppPushMgr", "PUBSUB for Push activation not possible - No Token available");
			return;
		}
        Logger.info("XmppPushMgr", "Command for Push deactivation");
		AdHocCommandManager addHocCommandsManager = AdHocCommandManager.getAddHocCommandsManager(pushManager.connection);
        String jidString = pushManager.getDomainJid();
		Jid jid = null;
		try {
			jid = JidCreate.from(jidString);
		} catch (XmppStringprepException ignored) {
		}
		RemoteCommand remoteCommand = addHocCommandsManager.getRemoteCommand(jid, "unregister-push");
		DataForm.Builder builder = DataForm.builder(DataForm.Type.form);
		builder.addField(FormField.textSingleBuilder("token").setValue(pushToken).build());
		builder.addField(FormField.textSingleBuilder("device-name").setValue("android").build());
		AbstractSingleStringValueFormField.Builder deviceIdBuilder = FormField.textSingleBuilder("device-id");
		String androidId = Settings.Secure.getString(pushManager.context.getContentResolver(), "android_id");
		// A missing android_id becomes an empty string, so the device-id field is always sent.
		if (androidId == null) {
			androidId = "";
		}
		builder.addField(((TextSingleFormField.Builder) deviceIdBuilder.setValue(androidId)).build());
		// Throws if applicationId was never set.
        String applicationId = BuildConfig.INSTANCE.getApplicationId();
		// An empty application id leaves app-id out, so the form then carries three fields instead
		// of four.
		if (applicationId.length() != 0) {
			AbstractSingleStringValueFormField.Builder appIdBuilder = FormField.textSingleBuilder("app-id");
            String appId = applicationId;
			builder.addField(((TextSingleFormField.Builder) appIdBuilder.setValue(appId)).build());
		}
		try {
			remoteCommand.execute(new FillableForm(builder.build()));
			// Only the completed status counts as success. Any other status after a normal return
			// is logged as an error result.
			if (remoteCommand.getStatus() == AdHocCommand.Status.completed) {
				Logger.info("XmppPushMgr", "deActivatePushNotification returned SUCCESS");
			} else {
				Logger.warning("XmppPushMgr", "deActivatePushNotification returned an ERROR");
			}
		} catch (Exception ex) {
			Logger.warning("XmppPushMgr", "Exception while trying to deactivate Push");
			// A second warning with the exception's message, which may be null.
			Logger.warning("XmppPushMgr", ex.getMessage());
		}
	}
}
