/*
 * Adds a revive phase and different strike handling to BaseEnemy. Entering reviveState plays the
 * one-shot "revive" animation with all movement zeroed and then forces the idle state. Strikes on
 * a Cannon pass 0.5 in place of knockbackX to the base attack, and a base result of 1 starts a
 * cooldown against that target.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.spine.SpineActor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.level.Cannon;

public abstract class RevivableEnemy extends BaseEnemy {
    public static final int REVIVE_EVENT = IdGenerator.nextId();
    public static final int DEFEAT_EVENT = IdGenerator.nextId();

    private float knockbackForce = 1;
    protected final AnimState reviveState = new AnimState("revive");

    public RevivableEnemy(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        // Both are set only after the base constructor has run, so they replace whatever values
        // the base constructor gave.
        decisionInterval = 0.1f;
        resetDelay = 0.1f;

        reviveState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previousState) {
                // The idle state is forced only from the animation's complete callback, so the
                // enemy stays in the revive state for the full clip.
                animation.setAnimationWithListener("revive", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                // Horizontal direction and vertical speed are zeroed on entry, so a revive that
                // starts mid-move or mid-fall holds the enemy still.
                setMoveDirection(0);
                setVelocityY(0);
            }
        });
    }

    public void startRevive() {
        setState(reviveState, true);
    }

    @Override
    public int attack(GameActor target, float knockbackX, float knockbackY, float knockbackZ) {
        // A Cannon target always gets 0.5 here, whatever knockbackX the caller passed; any other
        // target gets knockbackX unchanged.
        float damageScale = target instanceof Cannon ? 0.5f : knockbackX;
        int result = super.attack(target, damageScale, knockbackY, knockbackZ);

        // The cooldown length is knockbackForce, which stays at 1 since nothing here changes it.
        if (result == 1) {
            setCooldownFor(knockbackForce, target);
        }

        return result;
    }

    public abstract Image getIcon();
}
