/*
 * Calls the listener each time a countdown expires and restarts the countdown, whose length falls
 * as the actor's area grows.
 */
package game.map;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class IntervalActor extends Actor {

    public interface TickListener {
        void onTick(IntervalActor actor);
    }

    private float elapsed;
    private float interval = 1f;
    private TickListener listener;

    public IntervalActor(float width, float height, TickListener listener) {
        this.listener = listener;

        setSize(width, height);

        // For a 32 by 32 actor the interval is 2048 / 1024 = 2 seconds; a zero width or height
        // gives an infinite interval, so after the first tick it never fires again.
        interval = 2048f / (width * height);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // elapsed starts at 0, so the first frame with a positive delta fires immediately.
        if ((elapsed -= delta) < 0) {
            elapsed = interval;
            listener.onTick(this);
        }
    }
}
