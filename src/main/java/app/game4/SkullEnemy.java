/*
 * A skull enemy that plays a looping attack animation and stays inactive after being added until
 * it first hits targets; from then on it charges sideways at 500 in the direction its scaleX
 * faces. Every collision batch flips its facing. It turns around only when a world ray cast
 * returns a positive value. Its maximum stamina is 1, and it destroys itself when stamina runs
 * out. A separate scaled head group is built here but only handed out through getHeadGroup.
 */
package app.game4;

import app.collision.GameActor;
import app.screen.ImageFactory;
import app.spine.SpineActor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import game.enemy.BaseEnemy;

public class SkullEnemy extends BaseEnemy {
    private boolean attacking = false;

    /**
     * Scaled to 0.6 and inactive, with the head image centred on its origin; it is never added as
     * a child here, only returned by getHeadGroup.
     */
    private GameActor headGroup;

    public SkullEnemy() {
        super(new BaseEnemy.SpawnData());

        setTransform(false);
        setMaxStamina(1f);

        animation = new SpineActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/skul_head.skel"));
        animation.setAnimation("attack", true, 1f);
        addActor(animation);

        headGroup = new GameActor();
        headGroup.setTransform(true);
        headGroup.setScale(0.6f);
        headGroup.setActive(false);
        Actor img = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy14/head");
        img.setPosition(-img.getWidth() / 2f, -img.getHeight() / 2f);
        headGroup.addActor(img);
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        if (attacking) {
            // Facing comes from the sign of scaleX: positive charges at +500, while negative or
            // zero charges at -500.
            if (getScaleX() > 0f) {
                setVelocityX(500f);
            } else {
                setVelocityX(-500f);
            }
        }
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        destroy();
    }

    @Override
    public void onAdded() {
        super.onAdded();
        beginStalk();
        // Runs after beginStalk, so the enemy stays inactive until onHitTargets switches it on.
        setActive(false);
    }

    public GameActor getHeadGroup() {
        return headGroup;
    }

    @Override
    public void onHitTargets(Array targets) {
        super.onHitTargets(targets);
        setMaxSpeed(500f);
        // Only the first hit switches to attacking; later hits only reset the maximum speed.
        if (!attacking) {
            attacking = true;
            setActive(true);
        }
    }

    @Override
    public void onCollision(Array collisions) {
        super.onCollision(collisions);
        // Mirroring flips the sign of scaleX, which reverses the charge direction on the next
        // update.
        setScaleX(-getScaleX());
    }

    @Override
    public void turnAround() {
        // Skips turning when there is no world, and otherwise turns only when castRay returns a
        // value above zero.
        if (getWorld() != null && getWorld().castRay(getX(), getCenterY(), 0f, -1f, 10f, 32f) > 0f) {
            super.turnAround();
        }
    }
}
