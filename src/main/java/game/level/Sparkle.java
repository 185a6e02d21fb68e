package game.level;

import app.collision.GameActor;
import app.events.IdGenerator;
import com.badlogic.gdx.utils.Array;

// A bomb that switches to the sparkle sprite and detonates when hit
public class Sparkle extends Bomb {
    public static final int sparkleType= IdGenerator.nextId();
    /**
     * Any hit switches the sprite and detonates. The parent's onContact is not called.
     */
    @Override
    public void onContact(GameActor other) {
        setFrame(sparkleType);
        detonate();
    }
}
