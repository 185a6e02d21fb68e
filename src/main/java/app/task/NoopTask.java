/*
 * Task whose background step only clears the callback's last payload and returns null.
 */
package app.task;

public class NoopTask extends Task2 {

  public NoopTask(Task2.Callback callback) {
    super(callback);
  }

  @Override
  protected String doInBackground(Object... params) {
    callback.setLastPayload(null);
    return null;
  }

}
