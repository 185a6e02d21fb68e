/*
 * A pooled hit flash. obtain() hands out an instance with the hit image centred on its origin, and
 * act() returns it to the shared pool after about 0.1 seconds.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class HitEffect extends Group implements Pool.Poolable {
    public static Pool pool;

    private float timeLeft;

    private HitEffect() {
        // Drawing without a transform matrix means the group's own rotation and scale are not
        // applied to its image.
        setTransform(false);

        Actor hitImage = ImageFactory.atlasImage(Atlases.levelAtlas, "hit");
        addActor(hitImage);
        hitImage.setX(-hitImage.getWidth()/2);
        hitImage.setY(-hitImage.getHeight()/2);

        reset();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        timeLeft -= delta;

        if (timeLeft < 0) {
            remove();
            // Freeing the effect after removal lets the pool call reset, so the next obtain starts
            // with a fresh 0.1 s timer.
            pool.free(this);
        }
    }

    public static HitEffect obtain() {
        if (pool == null)
            pool = new Pool() {
                @Override
                protected HitEffect newObject() {
                    return new HitEffect();
                }
            };

        return (HitEffect) pool.obtain();
    }

    @Override
    public void reset() {
        timeLeft = 0.1f;
    }
}
