/*
 * Schedules transport events away from the caller's thread. schedule passes the work to the
 * executor, which looks up the backend named by the context and lets that backend decorate the
 * event. It then persists the event and asks the work scheduler for a run, both inside one
 * critical section of the synchronization guard. The caller learns the outcome only through the
 * callback, which gets null on success or the exception on failure.
 */
package app.transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public class EventScheduler implements Scheduler {
    private static final Logger log = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler sink;
    private final EventStore store;
    private final SynchronizationGuard queue;

    public EventScheduler(Executor executor,
                          BackendRegistry backends,
                          WorkScheduler sink,
                          EventStore store,
                          SynchronizationGuard queue) {
        this.executor = executor;
        this.backends = backends;
        this.sink = sink;
        this.store = store;
        this.queue = queue;
    }

    /**
     * Returns null only because the guard's critical section takes a value-returning function. The
     * store write happens before the work request.
     */
    private Object storeEvent(TransportContext event, EventInternal envelope) {
        store.persist(event, envelope);
        sink.schedule(event, 1);
        return null;
    }

    private void scheduleEvent(TransportContext event, TransportScheduleCallback callback, EventInternal envelope) {
        try {
            TransportBackend backend = backends.get(event.getBackendName());
            // An unregistered backend name is reported to the callback as an
            // IllegalArgumentException, and nothing is stored or scheduled.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", event.getBackendName());
                log.warning(message);

                callback.onSchedule(new IllegalArgumentException(message));
                return;
            }
            EventInternal wrapped = backend.decorate(envelope);

            EventScheduler self = this;

            queue.runCriticalSection(() -> self.storeEvent(event, wrapped));

            // Success is signalled only after the critical section returns; any exception from
            // decorating, persisting or scheduling is caught below and handed to the callback
            // instead.
            callback.onSchedule(null);
        } catch (Exception ex) {
            log.warning("Error scheduling event " + ex.getMessage());
            callback.onSchedule(ex);
        }
    }

    @Override
    public void schedule(TransportContext event, EventInternal envelope, TransportScheduleCallback callback) {
        EventScheduler self = this;
        // Returns at once; the lookup, storage and callback all run later on the executor's
        // thread.
        executor.execute(() -> self.scheduleEvent(event, callback, envelope));
    }
}
