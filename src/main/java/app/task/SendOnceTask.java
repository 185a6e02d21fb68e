/*
 * Sends its payload to the event sinks of the targeted trackers only when it differs from the
 * callback's last recorded payload. The background step records the new payload and returns its
 * text, or returns null for a repeat. onResult then skips dispatch for a repeat but still calls
 * the base onResult.
 */
package app.task;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

import app.core.TrackerRegistry;
import app.tracking.Tracker;
import omid.util.JsonUtils;

import org.json.JSONObject;

public class SendOnceTask extends EventTask {

  public SendOnceTask(Task2.Callback callback, HashSet targetIds, JSONObject payload, long timestamp) {
    super(callback, targetIds, payload, timestamp);
  }

  private void dispatchEvent(String response) {
    TrackerRegistry registry = TrackerRegistry.getInstance();
    if (registry != null) {
      Iterator it = registry.getTrackers().iterator();
      while (it.hasNext()) {
        Tracker tracker = (Tracker) it.next();
        if (targetIds.contains(tracker.getId())) {
          tracker.getEventSink().send(response, timestamp);
        }
      }
    }
  }

  @Override
  protected void onResult(String response) {
    // A null or empty result means the payload repeated the last one, so no tracker is sent
    // anything.
    if (!TextUtils.isEmpty(response)) {
      dispatchEvent(response);
    }

    super.onResult(response);
  }

  @Override
  protected String doInBackground(Object... params) {
    // Nothing to send when the payload matches the last one recorded
    if (JsonUtils.jsonEquals(payload, callback.getLastPayload())) {
      return null;
    }

    // Recording before returning makes a later task with an equal payload return null and send
    // nothing.
    callback.setLastPayload(payload);
    return payload.toString();
  }

  @Override
  protected void onPostExecute(Object response) {
    onResult((String) response);
  }

}
