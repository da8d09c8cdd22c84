package app.handlers;

import com.torvitec.infra.xmpp.packetextension.calllog.CallLog;
import com.torvitec.infra.xmpp.packetextension.calllog.UpdatedCallLogMessagePacketExtension;

import app.files.RainbowFileDescriptor;

import rest.voicemail.Voicemail;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * Функция обратного вызова с двумя вариантами поведения:
 * 0 - обновление файлового дескриптора голосового сообщения,
 * иначе - проверка соответствия записи журнала вызовов обновлению.
 */
public final class FetchDirectoryContactsCoroutine implements Function1<Object, Object> {
    /** Тип обработки */
    public final int kind;
    /** Объект, с которым работает функция */
    public final Object target;

    /**
     * Конструктор класса FetchDirectoryContactsCoroutine
     * @param target объект, с которым работает функция
     * @param kind тип обработки
     */
    public FetchDirectoryContactsCoroutine(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Метод обработки
     * @param param параметр для обработки
     * @return результат обработки
     */
    @Override
    public final Object invoke(Object param) {
        switch (kind) {
            case 0 -> {
                Voicemail voicemail = (Voicemail) this.target;
                RainbowFileDescriptor file = (RainbowFileDescriptor) param;

                // Existing state is updated in place, so holders of the old reference see the
                // change; it is replaced only when absent.
                RainbowFileDescriptor currentState = voicemail.state;
                if (currentState != null) {
                    currentState.updateFrom(file);
                } else {
                    voicemail.state = file;
                }
            }
            default -> {
                UpdatedCallLogMessagePacketExtension updatedCallLogMessagePacketExtension = (UpdatedCallLogMessagePacketExtension) this.target;
                CallLog callLog = (CallLog) param;

                // Matches on call id, or else on a non-null display name equal to the first name.
                // A null getId() would throw.
                return updatedCallLogMessagePacketExtension.getId().equals(callLog.callId)
                        || updatedCallLogMessagePacketExtension.getPayload().displayName != null && Intrinsics.areEqual(updatedCallLogMessagePacketExtension.getPayload().displayName, callLog.firstName);
            }
        }
        // Kind 0 returns Unit; the default branch returns a Boolean before reaching this line.
        return Unit.INSTANCE;
    }
}
