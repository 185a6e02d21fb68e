/*
 * Turns its payload into text in the background. On completion it reports that text with its
 * timestamp to the event sink of each registered tracker whose id is in the target set, then
 * passes the result to the base onResult.
 */
package app.task;

import java.util.HashSet;
import java.util.Iterator;

import app.core.TrackerRegistry;
import app.tracking.Tracker;

import org.json.JSONObject;

public class ReportTask extends EventTask {

  public ReportTask(Task2.Callback callback, HashSet targetIds, JSONObject payload, long timestamp) {
    super(callback, targetIds, payload, timestamp);
  }

  /**
   * Does nothing when no registry instance exists, and skips trackers whose id is not in
   * targetIds.
   */
  private void dispatchEvent(String response) {
    TrackerRegistry registry = TrackerRegistry.getInstance();
    if (registry != null) {
      Iterator it = registry.getTrackers().iterator();
      while (it.hasNext()) {
        Tracker tracker = (Tracker) it.next();
        if (targetIds.contains(tracker.getId())) {
          tracker.getEventSink().report(response, timestamp);
        }
      }
    }
  }

  @Override
  protected void onResult(String response) {
    // Sinks receive the text before the base class handles the result.
    dispatchEvent(response);
    super.onResult(response);
  }

  @Override
  protected String doInBackground(Object... params) {
    return payload.toString();
  }

  @Override
  protected void onPostExecute(Object response) {
    onResult((String) response);
  }

}
