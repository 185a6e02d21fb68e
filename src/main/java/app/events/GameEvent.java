package app.events;

import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * A scene2d event told apart by its name, fired on an actor for its listeners.
 */
public class GameEvent extends Event {
    private final String name;

    public GameEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
