package app.handlers;

import android.os.Handler;

import app.manager.CallLogMgr;


import list.ListChangeListener;

/**
 * Класс для выполнения запланированных задач
 * 
 * В зависимости от типа перепланирует отложенную задачу
 * менеджера голосовой почты или менеджера журнала вызовов.
 */
public final class TimedTaskRunner implements ListChangeListener {
    /** Тип задачи (0 - для VoicemailMgr, иначе - для CallLogMgr) */
    public final int kind;
    /** Цель задачи (объект, к которому применяется задача) */
    public final Object target;

    /**
     * Конструктор класса TimedTaskRunner
     * @param taskTarget объект для выполнения задачи
     * @param taskKind тип задачи
     */
    public TimedTaskRunner(Object taskTarget, int taskKind) {
        this.kind = taskKind;
        this.target = taskTarget;
    }

    /**
     * Метод выполнения задачи
     * 
     * Снимает и заново ставит отложенную задачу с задержкой 300 мс:
     * VoicemailMgr - задачу повтора
     * CallLogMgr - задачу сброса журнала вызовов
     */
    @Override
    public final void onListChanged() {
        // Kind 0 expects a VoicemailMgr target; any other kind casts the target to CallLogMgr.
        switch (kind) {
            case 0 -> {
                VoicemailMgr manager = (VoicemailMgr) this.target;
	            Handler handler0 = manager.mainHandler;
	            Runnable runnable0 = manager.getRetryTask();

	            // Removing before posting keeps at most one pending run, so repeated calls push
	            // the run 300 ms past the latest call.
	            handler0.removeCallbacks(runnable0);
	            handler0.postDelayed(runnable0, 300L);
            }
            default -> {
	            CallLogMgr callLogMgr = (CallLogMgr) this.target;
				Handler manager = callLogMgr.handler;
	            Runnable runnable1 = callLogMgr.getFlushTask();

				// Same debounce for the call log flush task, also with a 300 ms delay.
				manager.removeCallbacks(runnable1);
				manager.postDelayed(runnable1, 300L);
            }
        }
    }
}
