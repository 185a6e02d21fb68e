package app.core;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import app.tracking.Tracker;

/**
 * The trackers in use. The list may be read while trackers are added on another thread.
 */
public class TrackerRegistry {
  private static final TrackerRegistry INSTANCE = new TrackerRegistry();

  private final Collection<Tracker> trackers = new CopyOnWriteArrayList<>();

  public static TrackerRegistry getInstance() {
    return INSTANCE;
  }

  public void add(Tracker tracker) {
    trackers.add(tracker);
  }

  public Collection<Tracker> getTrackers() {
    return Collections.unmodifiableCollection(trackers);
  }
}
