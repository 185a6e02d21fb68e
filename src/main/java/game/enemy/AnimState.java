/*
 * Describes one named animation state: optional enter and exit callbacks, an enabled flag, and a
 * list of states it may move to. enter and exit only forward to their listener and do nothing when
 * none is set; enter passes the caller's previous-state id through unchanged.
 */
package game.enemy;

import com.badlogic.gdx.utils.Array;

public class AnimState {

    private EnterListener enterListener;
    private ExitListener exitListener;
    /**
     * Targets may repeat; hasTransition compares by identity, so only the same instance counts.
     */
    private final Array<AnimState> transitions = new Array<>();
    private String name;
    /**
     * Only stored and read back here; no method in this class consults it.
     */
    private boolean enabled = true;

    public AnimState(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addTransition(AnimState state) {
        transitions.add(state);
    }

    public void exit() {
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    public boolean hasEnterListener() {
        return enterListener != null;
    }

    public boolean hasTransition(AnimState toState) {
        if (transitions.contains(toState, true)) {
            return true;
        }
        return false;
    }

    public void enter(int lastState) {
        if (enterListener != null) {
            enterListener.onEnter(lastState);
        }
    }

    public void setEnterListener(EnterListener listener) {
        this.enterListener = listener;
    }

    public void setExitListener(ExitListener listener) {
        this.exitListener = listener;
    }

    @Override
    public String toString() {
        return "State{" +
                "name='" + name + '\'' +
                '}';
    }

    public interface EnterListener {
        void onEnter(int lastState);
    }

    public interface ExitListener {
        void onExit();
    }

}
