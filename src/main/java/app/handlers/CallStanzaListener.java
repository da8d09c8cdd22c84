/*
 * Reacts to incoming call-related XMPP messages on behalf of a voicemail manager. processStanza
 * reads the call-service, telephony and visual-voicemail extensions of each message and turns them
 * into counter notifications and voicemail reloads. Reloads either go through the manager's main
 * Handler, which debounces them with one shared refresh runnable, or start coroutines on the
 * infrastructure's service scope. The manager's handler, runnable, settings and counter map are
 * read on every call rather than cached.
 */
package app.handlers;

import android.os.Handler;

import com.torvitec.infra.xmpp.packetextension.callservice.CallServiceExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension;
import com.torvitec.infra.xmpp.packetextension.telephony.TelephonyExtension;
import com.torvitec.infra.xmpp.packetextension.voicemail.VisualVoicemailExtension;

import app.room2.Room;

import privacy.SdpCleaner;

import cyvolia.CallGroup;
import cyvolia.CallGroupMgr;

import infrastructure.Infrastructure;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import logging.Logger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Класс для прослушивания входящих сообщений о звонках
 * 
 * Обрабатывает расширения службы вызовов, телефонии и визуальной голосовой почты
 * и обновляет счетчики и список голосовых сообщений.
 */
public final class CallStanzaListener implements StanzaListener {
    /** Менеджер голосовой почты */
    public final VoicemailMgr manager;

    /**
     * Конструктор класса CallStanzaListener
     * @param manager менеджер голосовой почты
     */
    public CallStanzaListener(VoicemailMgr manager) {
        this.manager = manager;
    }

    /**
     * Обработка входящего сообщения
     * @param stanza полученный пакет
     */
    @Override
    public final void processStanza(Stanza stanza) {
        // The stanza must be a Message, or this cast throws ClassCastException. Messages carrying
        // a urn:xmpp:delay element (delayed-delivery copies) are skipped below, as are all
        // messages while the manager's settings are disabled.
        Message message = (Message)stanza;
        // Менеджер, задача обновления и обработчик
        VoicemailMgr manager = this.manager;
        // The same runnable instance is used in every removeCallbacks/postDelayed pair, which is
        // what lets a later message cancel a refresh that is still pending.
        VoicemailRefreshTask runnable = manager.pbxCapabilitiesRunnable;
        Handler handler = manager.mainHandler;

        // Отложенные (delay) сообщения пропускаются
        if (message.getExtension("urn:xmpp:delay") == null && this.manager.settings.isEnabled()) {
            // Извлечение расширения службы вызовов
            CallServiceExtension callService = message.getExtension(CallServiceExtension.class);
            if (callService != null) {
                // Обработка счетчика сообщений
                int count = callService.getVoiceMessageCounter();
                // A counter of -1 is skipped; any other value, including 0, is pushed to
                // notifyCounter.
                if (count != -1) {
                    this.manager.notifyCounter(count);
                    if (this.manager.isVoicemailAllowed()) {
                        // Removing before posting debounces the reload: counter messages arriving
                        // 200 ms apart leave a single refresh running 500 ms after the last one.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 500L);
                    }
                }

                // Обработка статуса сообщений
                if (callService.getVoiceMessageWaiting() != null && callService.getVoiceMessageWaiting().length() > 0 && !(Intrinsics.areEqual(callService.getVoiceMessageWaiting(), "changed") ^ true)) {
                    // The condition reduces to voiceMessageWaiting equal to "changed": for that
                    // value areEqual gives true, true ^ true is false, and the negation makes it
                    // true. Any other value is ignored.
                    Logger.debug("VoicemailMgr", "voicemail changed");
                    // Shares the debounce of the counter path, so a message with both a counter
                    // and a changed flag still schedules only one refresh.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 500L);
                }
            }

            // Извлечение расширения телефонии
            TelephonyExtension telephony = message.getExtension(TelephonyExtension.class);
            if (telephony != null) {
                // Unlike the call-service path, an allowed telephony counter starts
                // fetchVoicemailList at once without the 500 ms debounce, so back-to-back messages
                // each launch a fetch.
                int count = telephony.getVoiceMessageCount();
                if (count != -1) {
                    this.manager.notifyCounter(count);
                    if (this.manager.isVoicemailAllowed()) {
                        Infrastructure infra = Infrastructure.InstanceHolder.getInstance();
                        // Запуск корутины для загрузки списка сообщений
                        BuildersKt.launch(infra.getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                (scope, continuation) -> FetchVoicemailListCoroutineKt.fetchVoicemailList(manager, continuation));
                    }
                }
                
                // Обработка счетчиков для групповых вызовов
                if (telephony.getVoiceMessageCounts().getFirst() != -1) {
                    // Only the first value of voiceMessageCounts is used as the group counter; -1
                    // leaves the group counters untouched.
                    Infrastructure infra = Infrastructure.InstanceHolder.getInstance();
                    // Получение комнаты по идентификатору отправителя
                    Room room = infra.getRoomMgr().findRoomByJid(SdpCleaner.getBareJid(message.getFrom().toString()));
                    // A sender with no matching room, or a room whose group id matches no call
                    // group, is dropped without any log.
                    if (room != null) {
                        // Получение группы вызовов по идентификатору комнаты
                        Infrastructure infraLocal = Infrastructure.InstanceHolder.getInstance();
                        CallGroupMgr callGroupMgr = infraLocal.callGroupMgr;

                        CallGroup callGroup = callGroupMgr.getGroupById(room.getGroupId());
                        if (callGroup != null) {
                            String groupId = callGroup.id;
                            int counter = telephony.getVoiceMessageCounts().getFirst();
                            Logger.debug("VoicemailMgr", ">updateCallGroupVoicemailCounter " + groupId + " counter " + counter);

                            // Обновление счетчика сообщений для группы
                            this.manager.voicemailCounters.put(groupId, counter);
                            // The group's entry is overwritten before notifyTotalCounter runs, so
                            // the total sees the new value; a repeated message with the same
                            // counter simply rewrites it.
                            this.manager.notifyTotalCounter();
                            
                            Infrastructure infraServices = Infrastructure.InstanceHolder.getInstance();
                            BuildersKt.launch(infraServices.getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> new ProcessMessageCoroutine(manager, callGroup).run(continuation));
                        }
                    }
                }
            }

            // Обработка визуальной голосовой почты
            ManagementExtension management = message.getExtension(VisualVoicemailExtension.class);
            // The extension is looked up by class and cast; a message without it yields null and
            // the block is skipped.
            VisualVoicemailExtension visualVoicemail = (VisualVoicemailExtension)management;
            if (visualVoicemail != null) {
                Logger.debug("VoicemailMgr", ">onVisualVoicemailChange");
                // Обработка действия создания
                if ("create".equals(visualVoicemail.getAction())) {
                    // Only the create action starts a coroutine, and "create".equals also copes
                    // with a null action. The file and message ids are read from this extension
                    // when the coroutine body runs.
                    Infrastructure infra = Infrastructure.InstanceHolder.getInstance();
                    BuildersKt.launch(infra.getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                            (scope, continuation) -> new VisualVoicemailChangeCoroutine(
                                    visualVoicemail.getFileId(),
                                    manager,
                                    visualVoicemail.getMsgId()).run(continuation));
                }
            }
        }
    }
}
