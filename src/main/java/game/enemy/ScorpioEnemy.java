/*
 * A small one-stamina enemy with board collisions. When stalking begins it plays "show", and 0.6 s
 * later it runs toward the side its target was on at that moment. Hitting a wall turns off its
 * gravity and collision, fades it out over 0.2 s and then destroys it. Running out of stamina
 * plays "died" and destroys it after 0.6 s.
 */
package game.enemy;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.spine.SpineMeshActor;
import app.game4.AssetFiles;

public class ScorpioEnemy extends BaseEnemy {


    public ScorpioEnemy(SpawnData data) {
        super(data);
        setBodySize(20, 20);
        setBoardCollisions(true);
        setMaxStamina(1);
        clearSpawnQueue();
        setMaxSpeed(600);
        animation = new SpineMeshActor(AssetFiles.resolveFile("anim/scorpio.atlas"), AssetFiles.resolveFile("anim/scorpio.skel"));
        addActor(animation);
        animation.setY(-10);
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        animation.setAnimation("died", false, 1);
        // The 0.6 s delay lets the "died" animation play before destroy runs.
        scheduler.addOneShot(0.6f, () -> finishDeath());
    }

    private void finishDeath() {
        destroy();
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        animation.setAnimation("show", false, 1);
        // dx is taken when stalking begins, so the run direction comes from where the target was
        // then, not 0.6 s later. With no target the scorpion never starts running.
        if (target != null) {
            float dx = target.getX() - getX();
            scheduler.addOneShot(0.6f, () -> chasePlayer(dx));
        }
    }

    private void chasePlayer(float dx) {
        // The active check skips the run if the scorpion was deactivated during the delay. A dx of
        // 0 counts as left.
        if (isActive()) {
            if (dx > 0) {
                setMoveDirection(1);
            } else {
                setMoveDirection(-1);
            }
            animation.setAnimation("run", true, 1);
        }
    }

    @Override
    public void onWallHit(Array actors) {
        super.onWallHit(actors);
        setGravityScale(0);
        setFlag(false);
        setCollidable(false);
        setVelocityX(getVelocityX());
        // The fade and the scheduled destroy use the same 0.2 s, so the scorpion is removed as the
        // fade ends.
        addAction(Actions.fadeOut(0.2f));
        scheduler.addOneShot(0.2f, () -> finishFade());
    }

    private void finishFade() {
        destroy();
    }

@Override
public int attackWithType(GameActor other, float range, float min, float strength, int type) {
return super.attackWithType(other, range, min, strength, type);
}
}
