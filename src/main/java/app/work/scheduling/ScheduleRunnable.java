/*
 * Cancels one work id in every scheduler, then runs Schedulers.scheduleAll with the same scheduler
 * list, configuration and database, so a single pass on an executor covers both steps.
 */
package app.work.scheduling;

import androidx.work.a_2;
import androidx.work.impl.WorkDatabase;
import app.work.model.WorkSpecId;

import java.util.List;

/**
 * A {@link Runnable} which cancels the given work in every scheduler and then schedules all
 * eligible work.
 */
public final
class ScheduleRunnable implements Runnable {

    public final List<Scheduler> schedulers;
    public final WorkSpecId workSpec;
    public final a_2 configuration;
    public final WorkDatabase database;

    public ScheduleRunnable(
            List<Scheduler> schedulers,
            WorkSpecId workSpecId,
            a_2 configuration,
            WorkDatabase database) {
        this.schedulers = schedulers;
        this.workSpec = workSpecId;
        this.configuration = configuration;
        this.database = database;
    }

    @Override
    public final void run() {
        // Cancellation finishes in every scheduler before any scheduling starts.
        for (Scheduler scheduler : schedulers) {
            scheduler.cancel(workSpec.workSpecId);
        }
        Schedulers.scheduleAll(configuration, database, schedulers);
    }
}
