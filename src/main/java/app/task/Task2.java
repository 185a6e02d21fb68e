package app.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * A task that builds its result on an executor and hands it back on the main thread, then tells
 * its listener that it has finished.
 */
public abstract class Task2 extends AsyncTask<Object, Void, Object> {

  /**
   * Keeps the payload last sent, shared by the tasks of one queue.
   */
  public interface Callback {
    JSONObject getLastPayload();

    void setLastPayload(JSONObject payload);
  }

  public interface TaskListener {
    void onTaskFinished(Task2 task);
  }

  protected final Callback callback;
  private TaskListener listener;

  public Task2(Callback callback) {
    this.callback = callback;
  }

  public void setListener(TaskListener listener) {
    this.listener = listener;
  }

  public void executeOn(Executor executor) {
    executeOnExecutor(executor);
  }

  @Override
  protected void onPostExecute(Object response) {
    onResult((String) response);
  }

  protected void onResult(String response) {
    if (listener != null) {
      listener.onTaskFinished(this);
    }
  }

}
