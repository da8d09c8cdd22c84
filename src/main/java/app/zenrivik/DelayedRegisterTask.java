/*
 * Performs a delayed message registration for the bot's conversation. It logs how long ago the
 * service's last registration ended, adds the service as a listener on that conversation's
 * messages, and then calls sendMessageRegister with the conversation. Exceptions from the lookup,
 * the listener add or the send are logged as warnings instead of leaving run.
 */
package app.zenrivik;

import app.chat.TimeUtil;
import app.config.AppLog;
import app.config.ConversationCache;
import app.config.MyConfiguration;
import app.manager.Conversation;

import com.torvitec.rainbow.smartcallcontrol.services.RainbowConnectionService;


public final class DelayedRegisterTask implements Runnable {

    /**
     * Type 0 expects a RainbowConnectionService payload.
     */
    public final int type;
    public final Object payload;

    public DelayedRegisterTask(Object object, int n2) {
        this.type = n2;
        this.payload = object;
    }

    @Override
    public final void run() {
        RainbowConnectionService rainbowConnectionService = (RainbowConnectionService)this.payload;
        // Integer division in the log rounds down to whole minutes, so a delta of 150000 ms prints
        // 2min.
        long delta = TimeUtil.currentTimeMillis() - rainbowConnectionService.registerEndTime;
        AppLog.logInfo("RainbowConnectionService", "delayedMessageRegister " + AppLog.describeCharSum(MyConfiguration.getBotName()) + " deltaTimeRegister:" + delta / 60000L + "min");
        try {
            ConversationCache conversationCache = ConversationCache.INSTANCE;
            Conversation conversation = conversationCache.getConversation(MyConfiguration.getBotName());
            // The listener add has its own try, so if it fails the failure is logged and the
            // register message is still sent.
            try {
                conversationCache.getConversation(MyConfiguration.getBotName()).getMessages().listeners.add(rainbowConnectionService);
            }
            catch (Exception exception) {
                AppLog.logWarn("RainbowConnectionService", "delayedMessageRegister e: " + exception);
            }
            AppLog.logDebug("RainbowConnectionService", "delayedMessageRegister calling sendMessageRegister");
            rainbowConnectionService.sendMessageRegister(conversation);
        }
        catch (Exception exception) {
            AppLog.logWarn("RainbowConnectionService", "delayedMessageRegister e: " + exception);
        }
    }
}
