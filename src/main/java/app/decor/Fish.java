/*
 * Moves a fish image inside a bounding rectangle. Every 1.5–2 s it picks a random target in the
 * rectangle, accelerates toward it while more than 10 units away, and otherwise slows down. Speed
 * is capped, the image faces the direction of horizontal travel, and the position is kept 12 units
 * inside the edges.
 */
package app.decor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class Fish extends Group
{
    private Vector2 velocity = new Vector2();
    private Vector2 target = new Vector2();
    private Vector2 toTarget = new Vector2();
    private float damping = 0.8f;
    private float maxSpeed = 40;
    private float retargetTimer;

    private Rectangle bounds;

    public Fish(Rectangle bound)
    {
        // Copied, so one rectangle can be passed to several fish.
        bounds = new Rectangle(bound);

        Actor img = ImageFactory.atlasImage(Atlases.levelAtlas, "fish");
        addActor(img);
        img.setX(-img.getWidth()/2);
        img.setY(-img.getHeight()/2);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        if ((retargetTimer -= delta) < 0) {
            retargetTimer = MathUtils.random(1.5f, 2.0f);
            target.x = MathUtils.random(bounds.x, bounds.x + bounds.width);
            target.y = MathUtils.random(bounds.y, bounds.y + bounds.height);
        }
        toTarget.set(target);
        toTarget.sub(this.getX(), this.getY());
        // len2 is the squared length, so 100 means 10 units. Acceleration is 50 units/s², adding
        // 0.8 units/s in a 0.016 s frame.
        if (toTarget.len2() > 100) {
            toTarget.setLength(50);
            velocity.add(toTarget.scl(delta));
        }
        else {
            // Keeps 1 - 0.8·delta of the speed per frame, 0.987 at 0.016 s, and never goes
            // negative when delta is large.
            float k = 1 - damping * delta;
            if (k < 0) {
                k = 0;
            }
            velocity.scl(k);
        }

        if (velocity.len2() > maxSpeed * maxSpeed) {
            velocity.setLength(maxSpeed);
        }

        // Between -1 and 1 the facing is left as it was, so a nearly still fish does not flip back
        // and forth.
        if (velocity.x > 1) {
            this.setScaleX(1);
        }
        else if (velocity.x < -1) {
            this.setScaleX(-1);
        }

        this.setX(this.getX() + velocity.x * delta);
        this.setY(this.getY() + velocity.y * delta);

        if (this.getX()+12 > bounds.x+bounds.width) {
            this.setX(bounds.x + bounds.width - 12);
        }
        if (this.getX()-12 < bounds.x) {
            this.setX(bounds.x + 12);
        }
        if (this.getY()+12 > bounds.y+bounds.height) {
            this.setY(bounds.y + bounds.height - 12);
        }
        if (this.getY()-12 < bounds.y) {
            this.setY(bounds.y + 12);
        }
    }
}
