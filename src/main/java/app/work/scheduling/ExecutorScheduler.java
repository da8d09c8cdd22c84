package app.work.scheduling;

import androidx.work.a_2;
import androidx.work.impl.WorkDatabase;
import app.executor.TaskExecutor;
import app.work.model.WorkSpecId;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Runs a {@link ScheduleRunnable} on the executor for each callback.
 */
public final class ExecutorScheduler implements ExecutionListener {

    public final Executor executor;

    public final List<Scheduler> schedulers;

    public final a_2 configuration;

    public final WorkDatabase database;

    public ExecutorScheduler(
            TaskExecutor taskExecutor,
            List<Scheduler> schedulers,
            a_2 configuration,
            WorkDatabase database) {
        // The TaskExecutor is stored as a plain Executor and only its execute method is used.
        this.executor = taskExecutor;
        this.schedulers = schedulers;
        this.configuration = configuration;
        this.database = database;
    }

    /**
     * Cancels the given work in every scheduler and reschedules all eligible work on the executor.
     *
     * @param workSpecId The {@link WorkSpecId} of the work
     */
    @Override
    public final void schedule(final WorkSpecId workSpecId, boolean requestFinish) {
        // Each callback queues a new runnable, so the cancel and reschedule happen on the
        // executor's thread, not the caller's, in whatever order the executor runs them.
        executor.execute(
                new ScheduleRunnable(
                        schedulers,
                        workSpecId,
                        configuration,
                        database));
    }
}
