package game.level;

import app.collision.GameActor;
import app.game4.SoundManager;

/**
 * A bomb of a level. Once detonated it stops colliding, blows up with a sound and leaves the
 * world a moment later, so the sprite of the blast shows first.
 */
public class Bomb extends GameActor {
    private float fuse = -1;

    public void detonate() {
        if (fuse >= 0) {
            return;
        }
        setCollidable(false);
        SoundManager.getInstance().play("explosion");
        fuse = 0.3f;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (fuse >= 0 && (fuse -= delta) < 0) {
            destroy();
        }
    }
}
