package app.handlers;

import infrastructure.Infrastructure;

import coroutines.CoroutineLauncher;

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
        // The final argument 3 is passed to the launcher as given; this task only starts the
        // coroutine and does not wait for it.
        Infrastructure infra = Infrastructure.InstanceHolder.getInstance();
        CoroutineLauncher.launch(infra.services, null, null,
                new FetchVoicemailListCoroutine(voicemailMgr, null), 3);
    }
}
