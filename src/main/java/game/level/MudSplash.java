/*
 * A pooled mud droplet. Each update turns its image to face the direction of its velocity. After a
 * random lifetime of 0.4 to 0.6 seconds it destroys itself and returns to the shared pool, where
 * reset picks a new lifetime and scale.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

public class MudSplash extends GameActor implements Pool.Poolable {
    public static Pool pool;

    private float timeLeft;
    private final Image splashImage;

    private MudSplash() {
        setMass(0.4f);
        setDynamic(false);
        setCollidable(false);

        splashImage = ImageFactory.atlasImage(Atlases.levelAtlas, "mud_splash");
        splashImage.setOrigin(splashImage.getWidth()/2, splashImage.getHeight()/2);

        addActor(splashImage);

        reset();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The angle is measured in degrees from the positive x axis, so a droplet moving straight
        // up is rotated to 90.
        float ang = getVelocity().angleDeg(Vector2.X);

        splashImage.setRotation(ang);

        timeLeft -= delta;

        if (timeLeft < 0) {
            // destroy runs before pool.free, so the instance is out of the world before reset
            // prepares it for reuse.
            destroy();
            pool.free(this);
        }
    }

    public static MudSplash obtain() {
        if (pool == null)
            pool = new Pool() {
                @Override
                protected MudSplash newObject() {
                    return new MudSplash();
                }
            };

        return (MudSplash) pool.obtain();
    }

    @Override
    public void reset() {
        timeLeft = MathUtils.random(0.4f, 0.6f);

        // A random scale from 0.7 to 1.0 is applied on every reuse. Example: width 40 at scale 0.8
        // gives an offset of -20, since scaling is about the image centre.
        float scale = MathUtils.random(0.7f, 1.f);

        splashImage.setScale(scale);

        splashImage.setX(-splashImage.getWidth()/2);
        splashImage.setY(-splashImage.getHeight()/2);
    }
}
