/*
 * A stone fixed in place that scans every 0.1 s, while on screen and able to attack. It looks for
 * a hero within 150 units horizontally whose bottom is between 20 and 90 units below its own. On a
 * match, or when knockAwayFrom is called, it tips 30° and shifts 30 units toward that side and 10
 * down. Then 0.6 s later it becomes movable and is launched at 200 toward that side with -200
 * vertical. A downward collision sends it up at 200, and onAfterCollide destroys it and fires
 * STONE_FALL_STATE. Its four debris actors are only exposed through getDebris.
 */
package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.game4.Atlases;
import app.game4.SoundManager;

import app.screen.ImageFactory;
import app.screen.TweenManager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import game.enemy.Hero;

//Stone that tips over and falls when the hero passes below it
public class RollingStone extends GameActor {
    public final static int STONE_FALL_STATE = IdGenerator.nextId();

    private final TweenManager delayedActions = new TweenManager();
    private final Array debris = new Array();
    private float throwCooldown;
    private int knockbackDirection;
    private int stoneType;
    private boolean canAttack;

    public RollingStone(int type) {
        setTransform(true);
        stoneType = type;
        canAttack = true;
        setRestitution(0.0F);
        setMovable(false);
        // An origin at (0, 0) makes the tipping rotations pivot on the actor's local origin.
        setOriginX(0F);
        setOriginY(0F);
        setBodySize(60F, 60F);

        Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, "stone_fall");
        this.addActor(image);
        image.setX(-image.getWidth() / 2F);
        image.setY(-image.getHeight() / 2F);

        // Four debris pieces use images stone_fall_d1 to d4, each with a 20x20 body at half scale.
        for (int i = 0; i < 4; i++) {
            GameActor gp = new GameActor();
            gp.setBodySize(20F, 20F);
            image = ImageFactory.atlasImage(Atlases.levelAtlas, "stone_fall_d" + (i + 1));
            gp.addActor(image);
            image.setX(-image.getWidth() / 2F);
            image.setY(-image.getHeight() / 2F);
            gp.setScale(0.5F);
            gp.setTransform(true);
            debris.add(gp);
        }
    }

    private void scanForPlayer() {
        Vector2 delta = new Vector2();

        for (Object obj : getWorld().getActors()) {
            GameActor a = (GameActor) obj;

            if (a instanceof Hero) {
                delta.x = a.getX() - getX();
                delta.y = a.getBottom() - this.getBottom();

                // Example: a hero 100 units right with a bottom 50 below gives delta (100, -50),
                // which passes both tests, so the stone tips toward +x. A hero level with the
                // stone (delta.y 0) passes the first test but not the second.
                if (Math.abs(delta.x) < 150F && delta.y > -90F) {
                    if (delta.y < -20F)
                        bounceAway(delta.x);
                }
            }
        }
    }

    private void bounceAway(float dx) {
        // canAttack is cleared first, so update stops scanning after this.
        canAttack = false;

        if (dx > 0F) {
            addAction(Actions.rotateBy(-30F, 0.3F));
            addAction(Actions.moveBy(30F, -10F, 0.3F));
        } else {
            addAction(Actions.rotateBy(30F, 0.3F));
            addAction(Actions.moveBy(-30F, -10F, 0.3F));
        }

        // The launch waits 0.6 s, past the end of the 0.3 s tipping actions.
        delayedActions.addOneShot(0.6F,
                () -> launchAfterWindup(dx));

        if (isOnScreen())
            SoundManager.getInstance().play("stone");
    }

    private void launchAway(float dx) {
        setMovable(true);
        setRestitution(0.3F);

        if (dx > 0F) {
            setVelocityX(200F);
            setVelocityY(-200F);
        } else {
            setVelocityY(-200F);
            setVelocityX(-200F);
        }
    }

    private void launchAfterWindup(float dx) {
        launchAway(dx);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        delayedActions.update(delta);

        // throwCooldown starts at 0, so the first on-screen tick scans at once.
        if (canAttack && isOnScreen()) {
            throwCooldown -= delta;

            if (throwCooldown < 0F) {
                throwCooldown = 0.1F;
                scanForPlayer();
            }
        }
    }

    public void resetToFallState() {
        destroy();
        fireEvent(STONE_FALL_STATE);
    }

    public Array getDebris() {
        return debris;
    }

    public int getStoneType() {
        return stoneType;
    }

    public int getKnockbackDirection() {
        return knockbackDirection;
    }

    public void knockAwayFrom(GameActor obj) {
        bounceAway(obj.getX() - getX());
    }

    public void setKnockbackDirection(int direction) {
        // Setting a knockback direction also stops the scans; here the value is only stored for
        // getKnockbackDirection.
        canAttack = false;
        knockbackDirection = direction;
    }

    @Override
    public void onCollision(Array items) {
        // Only a stone moving down bounces. Its vertical speed becomes 200, and a ground sound
        // plays if it is on screen.
        if (getVelocity().y < 0F) {
            setVelocityY(200F);

            if (isOnScreen())
                SoundManager.getInstance().play("stone_gnd");
        }
    }

    @Override
    public void onAfterCollide(Array items) {
        super.onAfterCollide(items);
        resetToFallState();
    }
}
