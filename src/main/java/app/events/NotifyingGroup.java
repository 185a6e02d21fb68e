/*
 * Scene2d group that passes layer changes to one optional listener; notifyIndex sends the index
 * with 0 as the second value.
 */
package app.events;

import com.badlogic.gdx.scenes.scene2d.Group;

abstract public class NotifyingGroup extends Group {
    public interface Listener {
        void onValueChanged(int layerBefore, int layerAfter);
    }

    /**
     * Null until setListener is called, and both notify methods then do nothing.
     */
    private Listener listener;

    protected void notifyIndex(int layerIndex) {
        if (listener != null) {
            listener.onValueChanged(layerIndex, 0);
        }
    }

    protected void notifyRange(int layerBefore, int layerAfter) {
        if (listener != null) {
            listener.onValueChanged(layerBefore, layerAfter);
        }
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
