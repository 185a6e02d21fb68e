package app.tracking;

/**
 * A tracker known by its id, and the sink its events go to.
 */
public class Tracker {
  private final String id;
  private final EventSink eventSink;

  public Tracker(String id, EventSink eventSink) {
    this.id = id;
    this.eventSink = eventSink;
  }

  public String getId() {
    return id;
  }

  public EventSink getEventSink() {
    return eventSink;
  }
}
