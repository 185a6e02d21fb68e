/*
 * Moves a work spec into the foreground off the caller's thread. setForegroundAsync() returns a
 * future at once, and a background task checks the spec's stored state, hands the foreground info
 * to the foreground processor and starts the system foreground service. The future completes with
 * null when the task finishes, or with the exception from any failing step.
 */
package app.worker;

import android.content.Context;
import android.content.Intent;

import androidx.work.ForegroundInfo;
import androidx.work.ForegroundUpdater;
import androidx.work.Logger;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.foreground.SystemForegroundDispatcher;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.UUID;

public class WorkForegroundUpdater implements ForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");
    final ForegroundProcessor foregroundProcessor;
    final WorkSpecDao workSpecDao;
    private final TaskExecutor taskExecutor;

    public WorkForegroundUpdater(
            WorkDatabase workDatabase,
            ForegroundProcessor foregroundProcessor,
            TaskExecutor taskExecutor) {

        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // The DAO is taken once here and reused for every state lookup.
        this.workSpecDao = workDatabase.workSpecDao();
    }

    @Override
    public ListenableFuture setForegroundAsync(
            final Context context,
            final UUID id,
            final ForegroundInfo foregroundInfo) {
        final SettableFuture future = SettableFuture.create();

        taskExecutor.executeOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A future cancelled before the task runs skips the state check, the processor
                    // call and the service start.
                    if (!future.isCancelled()) {
                        String workSpecId = id.toString();
                        WorkInfo.State state = workSpecDao.getState(workSpecId);
                        // A missing spec, or one whose state is finished, rejects the call.
                        // The exception goes into the future, not to the caller.
                        if (state == null || state.isFinished()) {
                            throw new IllegalStateException(
                                    "Calls to setForegroundAsync() must complete before a ListenableWorker"
                                            + " signals completion of work by returning an instance of "
                                            + "Result.");
                        }
                        // The processor gets the foreground info before the start intent is sent;
                        // both use the same spec id and info.
                        foregroundProcessor.startForeground(workSpecId, foregroundInfo);
                        Intent intent = SystemForegroundDispatcher.createStartForegroundIntent(context, workSpecId, foregroundInfo);
                        context.startService(intent);
                    }
                    future.set(null);
                } catch (Throwable throwable) {
                    // Catching Throwable puts errors from the lookup, the processor or
                    // startService() into the future, where the caller sees them.
                    future.setException(throwable);
                }
            }
        });

        return future;
    }

}
