package app.work.scheduling;

import androidx.work.impl.WorkDatabase;
import app.work.model.WorkSpec;
import app.work.model.WorkSpecDao;
import app.work.model.WorkTagDao;
import app.work.util.WorkSpecUtils;

import java.util.List;
import java.util.Set;

/**
 * Updates a work spec with new properties and replaces its tags.
 */
public final
class RescheduleRunnable implements Runnable {

    public final WorkDatabase database;
    public final WorkSpec workSpec;
    public final WorkSpec newWorkSpec;
    public final List<Scheduler> schedulerList;
    public final String workSpecId;
    public final Set<String> tags;
    public final boolean rescheduleNeeded;

    public RescheduleRunnable(
            WorkDatabase database,
            WorkSpec workSpec,
            WorkSpec newWorkSpec,
            List<Scheduler> schedulerList,
            String workSpecId,
            Set<String> tags,
            boolean rescheduleNeeded) {
        this.database = database;
        this.workSpec = workSpec;
        this.newWorkSpec = newWorkSpec;
        this.schedulerList = schedulerList;
        this.workSpecId = workSpecId;
        this.tags = tags;
        this.rescheduleNeeded = rescheduleNeeded;
    }

    @Override
    public final void run() {
        // The merged copy keeps the old spec's state, delays and interval, and keeps the
        // old run-attempt count.
        WorkSpecDao workSpecDao = database.C();
        WorkTagDao workTagDao = database.D();

        // Copy the new WorkSpec with fields carried over from the old one.
        WorkSpec updatedWorkSpec = WorkSpec.copy(
                newWorkSpec,
                null,
                workSpec.state,
                null,
                null,
                workSpec.initialDelay,
                workSpec.intervalDuration,
                workSpec.flexDuration,
                workSpec.runAttemptCount,
                workSpec.lastEnqueueTime,
                workSpec.generation,
                12835837
        );

        // Take the new spec's enqueue time and bump the generation.
        if (newWorkSpec.generation == 1) {
            // Only when the new spec's generation is exactly 1. Otherwise the old enqueue time and
            // generation copied above are kept.
            updatedWorkSpec.lastEnqueueTime = newWorkSpec.lastEnqueueTime;
            updatedWorkSpec.generation++;
        }

        // Scheduler details are applied to the merged copy before it is written, so the stored row
        // includes them.
        updatedWorkSpec = WorkSpecUtils.withSchedulers(schedulerList, updatedWorkSpec);
        workSpecDao.update(updatedWorkSpec);

        // Insert new tags
        workTagDao.deleteByWorkSpecId(workSpecId);
        // The old tags were deleted just before, so the stored tags equal this set rather than
        // adding to the previous ones.
        workTagDao.insertTags(workSpecId, tags);

        // When no reschedule is wanted, the last schedule time is set to -1 and the system id info
        // for this id is removed.
        if (!rescheduleNeeded) {
            // Reset the last schedule time to -1
            workSpecDao.setLastScheduleTime(-1L, workSpecId);
            database.B().removeSystemIdInfo(workSpecId);
        }
    }
}
