package app.transport;

import app.backend.Assets;
import app.backend.Cannon;

import app.callback.Bird;

import app.runtime.Envelope;
import app.runtime.Game2;
import app.runtime.Lever2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.work.BoneRelic;

import app.store.EventStore;

import app.sync.TaskQueue;

/**
 * Work runs on the executor, and the callback reports only whether the event was queued, not
 * whether it was stored.
 */
public class EventScheduler implements Scheduler {
    private static final Logger log = Logger.getLogger(Lever2.class.getName());
    private final Executor executor;
    private final Assets backends;
    private final BoneRelic sink;
    private final EventStore store;
    private final TaskQueue queue;

    public EventScheduler(Executor executor,
                          Assets backends,
                          BoneRelic sink,
                          EventStore store,
                          TaskQueue queue) {
        this.executor = executor;
        this.backends = backends;
        this.sink = sink;
        this.store = store;
        this.queue = queue;
    }

    /**
     * Records the event before passing it to the sink. The null return only fills the value the
     * queued lambda must produce.
     */
    private Object storeEvent(Game2 event, Envelope envelope) {
        store.record(event, envelope);
        sink.send(event, 1);
        return null;
    }

    private void scheduleEvent(Game2 event, Bird callback, Envelope envelope) {
        try {
            // An unknown backend name fails through the callback with an IllegalArgumentException,
            // and nothing is queued.
            Cannon backend = backends.lookup(event.backendName());
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", event.backendName());
                log.warning(message);

                callback.onComplete(new IllegalArgumentException(message));
                return;
            }
            // Only the backend-transformed envelope is stored, never the original.
            Envelope wrapped = backend.transform(envelope);

            EventScheduler self = this;

            queue.enqueue(() -> self.storeEvent(event, wrapped));

            callback.onComplete(null);
        } catch (Exception ex) {
            log.warning("Error scheduling event " + ex.getMessage());
            callback.onComplete(ex);
        }
    }

    @Override
    public void schedule(Game2 event, Envelope envelope, Bird callback) {
        EventScheduler self = this;
        executor.execute(() -> self.scheduleEvent(event, callback, envelope));
    }
}
