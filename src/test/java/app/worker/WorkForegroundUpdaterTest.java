/*
 * Checks that WorkForegroundUpdater, for a work spec the database reports as running, hands the
 * ForegroundInfo to the ForegroundProcessor. It must also start SystemForegroundService with the
 * spec's id. RunningSpecs replaces the work database: every query answers with a running state,
 * and the spec DAO is the generated one, so its state lookup reads that answer. The task executor
 * runs each task at once on the calling thread, so the update finishes inside the call and the
 * future's timeout is only a bound.
 */
package app.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.work.ForegroundInfo;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundService;
import androidx.work.impl.model.DependencyDao;
import androidx.work.impl.model.PreferenceDao;
import androidx.work.impl.model.RawWorkInfoDao;
import androidx.work.impl.model.SystemIdInfoDao;
import androidx.work.impl.model.WorkNameDao;
import androidx.work.impl.model.WorkProgressDao;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.model.WorkSpecDao_Impl;
import androidx.work.impl.model.WorkTagDao;
import androidx.work.impl.model.WorkTypeConverters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkForegroundUpdaterTest {
    /** Test helper: the work database whose one query, a spec's state, answers that the spec runs. */
    static final class RunningSpecs extends WorkDatabase {
        /**
         * Ignores the SQL and the cancellation signal. Each call gets a fresh one-row cursor whose
         * "state" column holds the integer WorkTypeConverters stores for RUNNING.
         */
        @Override
        public Cursor query(SupportSQLiteQuery query, CancellationSignal signal) {
            MatrixCursor states = new MatrixCursor(new String[] {"state"});
            states.addRow(new Object[] {WorkTypeConverters.stateToInt(WorkInfo.State.RUNNING)});
            return states;
        }

        /**
         * A no-op, so the generated DAO's check that it is not inside a suspending transaction
         * passes without a real database.
         */
        @Override public void assertNotSuspendingTransaction() { }
        /**
         * WorkSpecDao_Impl runs its queries through this database's query method, so the override
         * above answers them.
         */
        @Override public WorkSpecDao workSpecDao() { return new WorkSpecDao_Impl(this); }
        @Override public DependencyDao dependencyDao() { return null; }
        @Override public WorkTagDao workTagDao() { return null; }
        @Override public SystemIdInfoDao systemIdInfoDao() { return null; }
        @Override public WorkNameDao workNameDao() { return null; }
        @Override public WorkProgressDao workProgressDao() { return null; }
        @Override public PreferenceDao preferenceDao() { return null; }
        @Override public RawWorkInfoDao rawWorkInfoDao() { return null; }
        @Override protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) { return null; }
        @Override protected InvalidationTracker createInvalidationTracker() { return null; }
        @Override public void clearAllTables() { }
    }

    @Test
    public void aRunningSpecStartsTheForegroundService() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        List<String> movedToForeground = new ArrayList<>();
        // Records each spec id moved to the foreground; stopping is ignored.
        ForegroundProcessor processor = new ForegroundProcessor() {
            @Override
            public void startForeground(String workSpecId, ForegroundInfo info) {
                movedToForeground.add(workSpecId);
            }

            @Override
            public void stopForeground(String workSpecId) {
            }
        };
        WorkForegroundUpdater updater = new WorkForegroundUpdater(new RunningSpecs(), processor, new WorkManagerTaskExecutor(Runnable::run));
        UUID id = UUID.randomUUID();

        // The returned future completes with null when the update succeeds. The 5 s timeout keeps
        // a hang from stalling the test.
        assertNull(updater.setForegroundAsync(context, id, new ForegroundInfo(7, new Notification())).get(5, TimeUnit.SECONDS));

        assertEquals(List.of(id.toString()), movedToForeground);
        // Robolectric records each started service. The next one must be the foreground service,
        // carrying the spec id under "KEY_WORKSPEC_ID".
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(SystemForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals(id.toString(), started.getStringExtra("KEY_WORKSPEC_ID"));
    }
}
