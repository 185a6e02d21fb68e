package app.transport;

import app.inject.Lazy;

import app.backend.Assets;

import app.factory.Provider;

import java.util.concurrent.Executor;

import app.work.BoneRelic;

import app.store.EventStore;

import app.sync.TaskQueue;

/**
 * Holds Lazy handles so the dependencies are not resolved until a scheduler is built.
 */
public final class EventSchedulerFactory implements Provider<EventScheduler> {
    private final Lazy<Executor> executor;
    private final Lazy<Assets> backends;
    private final Lazy<BoneRelic> sink;
    private final Lazy<EventStore> store;
    private final Lazy<TaskQueue> queue;

    public EventSchedulerFactory(Lazy<Executor> executor,
                                 Lazy<Assets> backends,
                                 Lazy<BoneRelic> sink,
                                 Lazy<EventStore> store,
                                 Lazy<TaskQueue> queue) {
        this.executor = executor;
        this.backends = backends;
        this.sink = sink;
        this.store = store;
        this.queue = queue;
    }

    /**
     * Static equivalent of the constructor.
     */
    public static EventSchedulerFactory create(Lazy<Executor> executor,
                                               Lazy<Assets> backends,
                                               Lazy<BoneRelic> sink,
                                               Lazy<EventStore> store,
                                               Lazy<TaskQueue> queue) {
        return new EventSchedulerFactory(executor, backends, sink, store, queue);
    }

    /**
     * Builds a scheduler directly from resolved dependencies, bypassing the Lazy handles.
     */
    public static EventScheduler newScheduler(Executor executor,
                                              Assets backends,
                                              BoneRelic sink,
                                              EventStore store,
                                              TaskQueue queue) {
        return new EventScheduler(executor, backends, sink, store, queue);
    }

    @Override
    public EventScheduler get() {
        return newScheduler(
                executor.get(),
                backends.get(),
                sink.get(),
                store.get(),
                queue.get()
        );
    }
}
