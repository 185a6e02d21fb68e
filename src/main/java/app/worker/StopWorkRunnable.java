package app.worker;

import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;

/**
 * Stops one work spec through the processor and logs the outcome. The whole sequence runs between
 * c() and the g() in finally.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    private final j1.j_2 processor;
    private final String workSpecId;
    private final boolean stopInForeground;

    public StopWorkRunnable(j1.j_2 processor, String workSpecId, boolean stopInForeground) {
        this.processor = processor;
        this.workSpecId = workSpecId;
        this.stopInForeground = stopInForeground;
    }

    @Override
    public void run() {
        WorkDatabase workDatabase = processor.o();
        j1.d_2 processor = this.processor.m();
        q1.q_2 workSpecDao = workDatabase.B();
        // g() in finally runs even when a step throws. r() is reached only when every step before
        // it completed.
        workDatabase.c();
        try{
            boolean isEnqueued = processor.h(workSpecId);
            boolean result;
            if (stopInForeground) {
                result = this.processor.m().n(workSpecId);
            } else {
                // Outside the foreground path, a spec that h() does not report and that is stored
                // as RUNNING is set back to ENQUEUED before o() is called.
                if (!isEnqueued && workSpecDao.m(workSpecId) == WorkInfo.State.RUNNING) {
                    workSpecDao.b(WorkInfo.State.ENQUEUED, workSpecId);
                }
                result = this.processor.m().o(workSpecId);
            }
            Logger.c().a(TAG,
                    String.format("StopWorkRunnable for %s; Processor.stopWork = %s", workSpecId, result));
            workDatabase.r();
        } finally {
            workDatabase.g();
        }
    }
}
