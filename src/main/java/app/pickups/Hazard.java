package app.pickups;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game2.GameAtlases;
import app.screen.ImageFactory;

/**
 * A trap left on the chase map. An enemy that walks into it is held; the trap then counts down
 * and fires EVENT_TRIGGER and leaves the map when the time is up.
 */
public class Hazard extends GameActor {

    public static final int EVENT_TRIGGER = IdGenerator.nextId();

    private float timer;
    private boolean running;

    public Hazard() {
        setSolid(false);
        setBodySize(32, 32);
        Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "hazard");
        addActor(image);
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
    }

    /** Starts the countdown once; later calls while it runs are ignored. */
    public void startTimer(float seconds) {
        if (running) {
            return;
        }
        running = true;
        timer = seconds;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (running && (timer -= delta) < 0) {
            running = false;
            fireEvent(EVENT_TRIGGER);
            destroy();
        }
    }
}
