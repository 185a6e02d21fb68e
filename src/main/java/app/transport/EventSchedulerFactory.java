/*
 * Builds EventScheduler instances for dependency injection, holding each of its five dependencies
 * behind a Lazy so that none is resolved until get is called. Each get call resolves all five and
 * passes them, in constructor order, to a new scheduler. Dagger's Lazy yields the same instance on
 * every get, so schedulers from repeated get calls share one set of dependencies.
 */
package app.transport;

import dagger.Lazy;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import javax.inject.Provider;

import java.util.concurrent.Executor;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class EventSchedulerFactory implements Provider<EventScheduler> {
    private final Lazy<Executor> executor;
    private final Lazy<BackendRegistry> backends;
    private final Lazy<WorkScheduler> sink;
    private final Lazy<EventStore> store;
    private final Lazy<SynchronizationGuard> queue;

    public EventSchedulerFactory(Lazy<Executor> executor,
                                 Lazy<BackendRegistry> backends,
                                 Lazy<WorkScheduler> sink,
                                 Lazy<EventStore> store,
                                 Lazy<SynchronizationGuard> queue) {
        this.executor = executor;
        this.backends = backends;
        this.sink = sink;
        this.store = store;
        this.queue = queue;
    }

    /**
     * Static form of the constructor, keeping the argument order executor, backends, sink, store,
     * queue.
     */
    public static EventSchedulerFactory create(Lazy<Executor> executor,
                                               Lazy<BackendRegistry> backends,
                                               Lazy<WorkScheduler> sink,
                                               Lazy<EventStore> store,
                                               Lazy<SynchronizationGuard> queue) {
        return new EventSchedulerFactory(executor, backends, sink, store, queue);
    }

    /**
     * Builds directly from already resolved dependencies; get goes through here after unwrapping
     * each Lazy.
     */
    public static EventScheduler newScheduler(Executor executor,
                                              BackendRegistry backends,
                                              WorkScheduler sink,
                                              EventStore store,
                                              SynchronizationGuard queue) {
        return new EventScheduler(executor, backends, sink, store, queue);
    }

    /**
     * Resolution happens on this call, not when the factory is constructed.
     */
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
