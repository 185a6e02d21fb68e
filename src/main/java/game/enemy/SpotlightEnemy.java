/*
 * Adds an opening spotlight phase to Tuyul, during which the enemy can't be detected or attacked.
 * Reset and beginStalk put it into spotlightState, and entering that state shows the spotlight
 * attachment and fires SPOTLIGHT_EVENT. The phase ends in idle when the chosen attack target lies
 * behind the enemy, or when the tracked target's X passes the enemy's left edge. Leaving the state
 * hides the spotlight, makes the enemy detectable and attackable, and releases any target given
 * through setSpotlightTarget.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;

public class SpotlightEnemy extends Tuyul {
    protected boolean attackable;
    protected boolean detectable;
    public static final int SPOTLIGHT_EVENT = IdGenerator.nextId();
    public static final int ALERT_EVENT = IdGenerator.nextId();

    private GameActor spotlightTarget;
    private GameActor trackedTarget;
    private final AnimState spotlightState = new AnimState("spotlight");

    public SpotlightEnemy(BaseEnemy.SpawnData data) {
        super(data);
        detectable = false;
        attackable = false;

        spotlightState.setEnterListener(new AnimState.EnterListener() {
            private void fireSpotlight() {
                fireEvent(SPOTLIGHT_EVENT);
            }

            @Override
            public void onEnter(int previousState) {
                animation.setAnimation("spotlight", true, 1);
                animation.getSkeleton().setAttachment("spotlight", "enemy1_yul/spotlight");
                AnimState.EnterListener self = this;
                // The event goes through the scheduler with zero delay rather than being fired
                // inside the state change itself.
                scheduler.addOneShot(0, () -> fireSpotlight());
            }
        });

        spotlightState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Nulling the slot hides the spotlight attachment that was shown on entry.
                animation.getSkeleton().setAttachment("spotlight", null);
                detectable = true;
                attackable = true;
                // Only a target registered through setSpotlightTarget gets releaseSpotlight, and
                // the reference is then cleared, so a second exit releases nothing.
                if (spotlightTarget != null) {
                    trackedTarget = null;
                    spotlightTarget.releaseSpotlight();
                    spotlightTarget = null;
                }
            }
        });
    }

    @Override
    protected void onAttackStart() {
        super.onAttackStart();
        // In the spotlight state the attack target becomes the tracked one, and a target behind
        // the enemy ends the phase. For example, with the enemy facing left (scaleX -1) and the
        // target 40 to its right, dx is 40, so the enemy goes to idle.
        if (state == spotlightState) {
            trackedTarget = target;
            float dx = trackedTarget.getX() - getX();
            if (dx > 0 && getScaleX() < 0) {
                setState(idleState, true);
            } else if (dx < 0 && getScaleX() > 0) {
                setState(idleState, true);
            }
        }
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        setState(spotlightState, true);
    }

    @Override
    public void onReset() {
        super.onReset();
        setScaleX(-1);
        // The flags are cleared after beginStalk, so they end false even if that state change ran
        // the spotlight exit listener, which sets them true.
        beginStalk();
        trackedTarget = null;
        detectable = false;
        attackable = false;
    }

    public void setSpotlightTarget(GameActor target) {
        this.spotlightTarget = target;
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        // Runs after the base behaviour each tick. Once the tracked target's X passes the enemy's
        // left edge, the spotlight phase gives way to idle.
        if (state == spotlightState && trackedTarget != null && trackedTarget.getX() > getLeft()) {
            setState(idleState, true);
        }
    }

    @Override
    protected boolean isFacingAway() {
        // While spotlighting, the enemy never counts as facing away, whatever its scale.
        if (state == spotlightState) {
            return false;
        }
        return super.isFacingAway();
    }
}
