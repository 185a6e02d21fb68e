package app.tracking;

/**
 * Receives the events of one tracker, each with the time it was stamped with.
 */
public interface EventSink {
  /** Delivers an event every time it is reported. */
  void report(String event, long timestamp);

  /** Delivers an event that changed since the last one sent. */
  void send(String event, long timestamp);
}
