/*
 * A kickable banana. applyKick sends it sliding with friction 0.01, which rises to 0.05 once its
 * speed drops under 200. A projectile touching it pushes it at 100 in the projectile's direction.
 * markFalling and disableUntilRestore both turn collision off. On the next landing, a falling
 * banana below y 0 is destroyed, and a pending restore turns collision back on and stops it.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

public class Banana extends GameActor {

    private boolean falling;
    private boolean restorePending;

    public Banana() {
        setTransform(true);
        setBodySize(25, 25);

        Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "banana");
        addActor(image);
        image.setX(-image.getWidth() / 2f);
        // Centres the image on the actor's origin, then drops it 5 units lower.
        image.setY(-image.getHeight() / 2f - 5);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (getVelocityX() != 0) {
            // For example, after applyKick(500) friction stays at 0.01 until the speed falls below
            // 200, then switches to 0.05.
            if (Math.abs(getVelocityX()) < 200) {
                friction = 0.05f;
            }
        }
    }

    public boolean isFalling(){
        return falling;
    }

    public void applyKick(float force) {
        friction = 0.01f;
        setVelocityX(force);
    }

    public void disableUntilRestore(){
        setCollidable(false);
        restorePending = true;
    }

    public void markFalling(){
        setCollidable(false);
        falling = true;
    }

    @Override
    public void onLanded(Array hazards) {
        if(falling){
            if(getY() < 0){
                destroy();
            }
        }

        if(restorePending){
            restorePending = false;
            setCollidable(true);
            setVelocityX(0);
        }
    }

    @Override
    public void onContact(GameActor target) {
        super.onContact(target);
        if (target instanceof Projectile) {
            if (target.getVelocityX() > 0) {
                setVelocityX(100);
            } else {
                setVelocityX(-100);
            }
        }
    }
}
