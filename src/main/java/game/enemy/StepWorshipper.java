/*
 * A non-interactive NPC that walks in short steps: each step event from its animation sets the
 * move direction to stepSpeed, and a stop is scheduled 0.4 s later. setWalking resets the attack
 * cooldown and enters the step state or returns to idle, and startWorship loops the worship clip.
 * collectNearby fires EVENT_FELL_OFF on every call.
 */
package game.enemy;

import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.spine.SpineActor;

public class StepWorshipper extends Npc {

    private final AnimState stepState = new AnimState("step");
    private final AnimState worshipState = new AnimState("worship");
    /**
     * Used directly as the move direction on each step; the default -1 never meets the end
     * condition in update.
     */
    private float stepSpeed = -1;
    /** Set once the NPC has actually moved since entering the step state. */
    private boolean hasStepped;

    public StepWorshipper(String name) {
        super(name);
        setInteractable(false);
        maxSpeed = 50;
        jumpSpeed = 250;
        animation.setEventListener(new SpineActor.NameCallback() {
            private void stopMoving() {
                setMoveDirection(0);
            }

            @Override
            public void onEvent(String name) {
                if (name.equals("step")) {
                    setMoveDirection(stepSpeed);
                    // Every step event schedules its own stop, so events less than 0.4 s apart are
                    // cut short by the earlier stop.
                    scheduler.addOneShot(0.4f, () -> stopMoving());
                }
            }
        });
        jumpState.setEnterListener(this::playJump);
        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int i) {
                animation.setAnimation("landing", false, 1);
            }
        });
        stepState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int i) {
                // Cleared on each entry so a fresh step state must move before it can end.
                hasStepped = false;
                animation.setAnimation("walk", true, 1);
            }
        });
        worshipState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int i) {
                animation.setAnimation("worship", true, 1);
            }
        });
    }

    private void playJump(int i) {
        animation.setAnimation("jump", false, 1);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (state == stepState && getVelocityX() != 0) {
            hasStepped = true;
        }
        // Ends the step only with a positive speed and once it has moved and then stopped.
        if (state == stepState && stepSpeed > 0 && hasStepped && getVelocityX() == 0) {
            endStep();
        }
    }

    /** A positive step speed is his leave: once he has stepped off, he leaves the level. */
    private void endStep() {
        destroy();
    }

    @Override
    public void collectNearby(Array actors) {
        super.collectNearby(actors);
        // Fires on every call, after the parent's collection.
        fireEvent(CharacterActor.EVENT_FELL_OFF);
    }

    public void setStepSpeed(float speed) {
        stepSpeed = speed;
    }

    public void setWalking(boolean b) {
        if (b) {
            setAttackCooldown(0);
            setState(stepState, true);
        } else {
            setState(idleState, true);
        }
    }

    public void startWorship() {
        setState(worshipState, true);
    }
}
