/*
 * Callback that receives the name of a picked file.
 */
package app.decor;

public interface PickListener
{
    public void onPicked(String file);
}
