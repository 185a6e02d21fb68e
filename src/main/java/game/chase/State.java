/*
 * Names a state, lists the states it may move to, and runs an optional listener on entry;
 * SteeringActor.changeState checks canTransitionTo before any non-forced move.
 */
package game.chase;

import com.badlogic.gdx.utils.Array;

public class State {
    public interface Listener {
        void onEnter(int prev);
    }

    private String name;
    private final Array transitions = new Array();
    private Listener listener;

    public State(String name) {
        this.name = name;
    }

    public void addTransition(State state) {
        transitions.add(state);
    }

    public boolean canTransitionTo(State state) {
        // Matches by identity, not by equals.
        if (transitions.contains(state, true))
            return true;
        return false;
    }

    public void enter(int prev) {
        if (listener != null)
            listener.onEnter(prev);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "State{" +
                "name='" + name + '\'' +
                '}';
    }
}
