package app.worker;

import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.Processor;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpecDao;

/**
 * Stops one work spec through the processor and logs the outcome. The whole sequence runs between
 * beginTransaction() and the endTransaction() in finally.
 */
public class StopWorkRunnable implements Runnable {

    private static final String TAG = Logger.tagWithPrefix("StopWorkRunnable");

    private final WorkManagerImpl processor;
    private final String workSpecId;
    private final boolean stopInForeground;

    public StopWorkRunnable(WorkManagerImpl processor, String workSpecId, boolean stopInForeground) {
        this.processor = processor;
        this.workSpecId = workSpecId;
        this.stopInForeground = stopInForeground;
    }

    @Override
    public void run() {
        WorkDatabase workDatabase = processor.getWorkDatabase();
        Processor processor = this.processor.getProcessor();
        WorkSpecDao workSpecDao = workDatabase.workSpecDao();
        // endTransaction() in finally runs even when a step throws. setTransactionSuccessful() is
        // reached only when every step before
        // it completed.
        workDatabase.beginTransaction();
        try{
            boolean isEnqueued = processor.isEnqueuedInForeground(workSpecId);
            boolean result;
            if (stopInForeground) {
                result = this.processor.getProcessor().stopForegroundWork(workSpecId);
            } else {
                // Outside the foreground path, a spec that isEnqueuedInForeground() does not report
                // and that is stored as RUNNING is set back to ENQUEUED before stopWork() is called.
                if (!isEnqueued && workSpecDao.getState(workSpecId) == WorkInfo.State.RUNNING) {
                    workSpecDao.setState(WorkInfo.State.ENQUEUED, workSpecId);
                }
                result = this.processor.getProcessor().stopWork(workSpecId);
            }
            Logger.get().debug(TAG,
                    String.format("StopWorkRunnable for %s; Processor.stopWork = %s", workSpecId, result));
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
    }
}
