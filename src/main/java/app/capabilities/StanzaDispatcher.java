package app.capabilities;

import com.torvitec.infra.xmpp.packetextension.alerts.AlertEventExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ConfUserActivatedExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.ManagementExtension;
import com.torvitec.infra.xmpp.packetextension.managementreceipt.UserProfileExtension;

import app.manager.AlertMgr;

import app.manager.AlertGroup;
import infrastructure.Infrastructure;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

import logging.Logger;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import alerts.AlertData;

/**
 * Класс для обработки XMPP-пакетов.
 * 
 * В зависимости от типа обрабатывает либо события профилей пользователей,
 * либо входящие оповещения.
 */
public final class StanzaDispatcher implements StanzaListener {
    /** Тип диспетчера (0 - для CapabilitiesManager, иначе - для AlertMgr) */
    public final int kind;
    /** Объект, получающий уведомление об обработке пакета */
    public final Object payload;

    /**
     * Конструктор класса StanzaDispatcher
     * @param payload объект, получающий уведомление
     * @param kind тип диспетчера
     */
    public StanzaDispatcher(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Метод обработки пакета
     * Вызывается при получении нового пакета
     * @param stanza полученный пакет
     */
    @Override
    public final void processStanza(Stanza stanza) {
        // Any kind other than 0 takes the alert branch, so a mistyped kind casts payload to
        // AlertMgr.
        switch (kind) {
            case 0 ->
                {
                    // Kind 0 expects a CapabilitiesManager payload and a Message stanza; otherwise the
                    // casts throw ClassCastException.
                    CapabilitiesManager widget = (CapabilitiesManager)this.payload;
                        // Получаем расширение профиля пользователя из пакета сообщения 
                        Message message = (Message) stanza;
                        ManagementExtension management = 
                                (ManagementExtension) message.getExtension(UserProfileExtension.class);
                        
                        // Only the "create" action triggers a reload; Intrinsics.areEqual also
                        // tolerates a null action.
                        if (management != null && Intrinsics.areEqual(((UserProfileExtension) management).getAction(), "create")) {
                            Logger.info("CapabilitiesMgr", "userprofile item detected");
                            widget.notifyListeners();
                            Logger.debug("CapabilitiesMgr", ">getUserProfiles");
                            
                            // Асинхронная загрузка информации о профилях пользователей
                            Infrastructure infra = Infrastructure.InstanceHolder.getInstance();
                            BuildersKt.launch(infra.getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                    (scope, continuation) -> GetUserProfilesCoroutineKt.getUserProfilesCoroutine(widget, continuation));
                        }

                        // Проверка на запрос присоединения к компании
                        ConfUserActivatedExtension confUserActivated = 
                                (ConfUserActivatedExtension) message.getExtension(ConfUserActivatedExtension.class);
                        // Checked independently of the profile extension, so one message can notify the
                        // listeners twice.
                        if (confUserActivated != null) {
                            Logger.info("CapabilitiesMgr", "company join request item detected");
                            widget.notifyListeners();
                        }
                    }
            // Case 0 has no fall-through because arrow labels never fall into the default branch.
            default ->
            {
                AlertMgr manager = (AlertMgr)payload;
                
                // Извлечение AlertEventExtension из пакета
                AlertEventExtension alert = (AlertEventExtension) stanza.getExtensionElement(
                    "alert", "http://www.incident.com/cap/1.0");
                    
                // Stanzas without this alert element or without alert data are ignored silently.
                if(alert != null) {
                    AlertData alertData = alert.alertData;
                    if(alertData != null) {
                        // Установка данных оповещения
                        alertData.from = stanza.getFrom();
                        alertData.to = stanza.getTo();
                        String stanzaId = stanza.getStanzaId();
                        alertData.stanzaId = stanzaId;
                        
                        Logger.debug("AlertsMgr", ">onAlertNotificationReceived");
                        // Locking manager.alerts keeps the list from changing while it is
                        // iterated; the size is read once inside the lock.
                        synchronized (manager.alerts) {
                            // Уведомление всех слушателей под блокировкой списка
                            ArrayList listeners = manager.alerts;
                            int size = listeners.size();
                            int i = 0;

                            while(i < size) {
                                Object element = listeners.get(i);
                                i++;
                                AlertGroup listener = (AlertGroup) element;
                                // Listeners run while the lock is held, so a listener that adds to
                                // alerts from another thread waits until all are notified.
                                listener.onAlertReceived(); // Вызов слушателя
                            }
                        }
                    }
                }
            }
        }
    }
}
