/*
 * Base for tasks that carry a JSON payload, a send time and a set of target tracker ids, passing
 * the callback on to Task2.
 */
package app.task;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class EventTask extends Task2 {

  protected final HashSet targetIds;
  protected final JSONObject payload;
  protected final long timestamp;

  public EventTask(Task2.Callback callback, HashSet targetIds, JSONObject payload, long timestamp) {
    super(callback);
    // Copies the ids, so later changes to the caller's set do not change who receives this task's
    // result.
    this.targetIds = new HashSet(targetIds);
    this.payload = payload;
    this.timestamp = timestamp;
  }

}
