package app.handlers;

import infrastructure.Infrastructure;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Задача обновления данных о голосовой почте.
 * 
 * Запускает корутину загрузки списка голосовых сообщений.
 */
public final class VoicemailRefreshTask implements Runnable {
    /** Менеджер голосовой почты */
    public final VoicemailMgr voicemailMgr;

    /**
     * Конструктор класса VoicemailRefreshTask
     * @param voicemailMgr менеджер голосовой почты
     */
    public VoicemailRefreshTask(VoicemailMgr voicemailMgr) {
        this.voicemailMgr = voicemailMgr;
    }

    /**
     * Метод запуска задачи обновления
     * 
     * Запускает корутину для загрузки списка голосовых сообщений.
     */
    @Override
    public final void run() {
        // This task only starts the coroutine and does not wait for it.
        Infrastructure infra = Infrastructure.InstanceHolder.getInstance();
        BuildersKt.launch(infra.getServices(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> FetchVoicemailListCoroutineKt.fetchVoicemailList(voicemailMgr, continuation));
    }
}
