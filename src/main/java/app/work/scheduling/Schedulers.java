/*
 * Schedules eligible work on a list of Schedulers in two phases. First it reads the candidate work
 * specs and stamps their last schedule time between database.c() and database.i(). Then limited
 * schedulers receive the eligible-for-scheduling work together with the already scheduled work,
 * while unlimited schedulers receive all eligible work.
 */
package app.work.scheduling;

import androidx.work.a_2;
import androidx.work.impl.WorkDatabase;
import app.work.Logger;
import app.work.model.WorkSpec;
import app.work.model.WorkSpecDao;
import app.work.util.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that schedule eligible work on a list of {@link Scheduler}s.
 */
public final class Schedulers {

    public static final String TAG = Logger.tagWithPrefix("Schedulers");

    /**
     * Tries to schedule all eligible work using all the underlying {@link Scheduler}s.
     */
    public static void scheduleAll(
            a_2 configuration,
            WorkDatabase database,
            List<Scheduler> schedulers) {
        // A null or empty scheduler list returns before touching the database.
        if (schedulers == null || schedulers.size() == 0) {
            return;
        }
        WorkSpecDao workSpecDao = database.C();

        ArrayList<WorkSpec> eligibleWorkSpecs;
        ArrayList<WorkSpec> allEligibleSpecs;

        database.c();
        // database.i() sits in finally so it runs even when a query throws, while database.v() is
        // reached only after every read and write succeeds.
        try {
            List<WorkSpec> enqueuedWorkWithInitialDelay = workSpecDao.getScheduledWork();
            setLastScheduleTimes(
                    workSpecDao, configuration.d, enqueuedWorkWithInitialDelay);

            // limited scheduling
            eligibleWorkSpecs = workSpecDao.getEligibleWorkForScheduling(configuration.k);
            setLastScheduleTimes(
                    workSpecDao, configuration.d, eligibleWorkSpecs);

            // The scheduled work is appended after the eligible work, so limited schedulers
            // receive both lists in one array.
            eligibleWorkSpecs.addAll(enqueuedWorkWithInitialDelay);

            allEligibleSpecs = workSpecDao.getAllEligibleWork();

            database.v();
        } finally {
            database.i();
        }

        // Each phase is skipped when its list is empty, so schedulers never get an empty array.
        if (eligibleWorkSpecs.size() > 0) {
            WorkSpec[] eligibleArray = new WorkSpec[eligibleWorkSpecs.size()];
            eligibleArray = eligibleWorkSpecs.toArray(eligibleArray);

            for (Scheduler scheduler : schedulers) {
                if (scheduler.isLimited()) {
                    scheduler.schedule(eligibleArray);
                }
            }
        }

        if (allEligibleSpecs.size() > 0) {
            WorkSpec[] allEligibleArray = new WorkSpec[allEligibleSpecs.size()];
            allEligibleArray = allEligibleSpecs.toArray(allEligibleArray);

            for (Scheduler scheduler : schedulers) {
                if (!scheduler.isLimited()) {
                    scheduler.schedule(allEligibleArray);
                }
            }
        }
    }

    public static void setLastScheduleTimes(
            WorkSpecDao workSpecDao,
            Clock clock,
            List<WorkSpec> workSpecs) {
        if (workSpecs.size() > 0) {
            // A single timestamp is read once, so every spec in one call gets the same time, and
            // an empty list writes nothing.
            long now = System.currentTimeMillis();
            for (WorkSpec workSpec : workSpecs) {
                workSpecDao.setLastScheduleTime(now, workSpec.id);
            }
        }
    }
}
