/*
 * A red-skinned variant of KuntiEnemy that adds an aerial knife attack and a directed throw. When
 * the base class asks to throw, it faces the target and, if the space overhead is free, rises in a
 * slowed-gravity "descent" clip and hovers with zero gravity for "attack3" before descending.
 * Otherwise it falls back to the base throw. After a base jump attack it may, by chance, schedule
 * a directed throw that plays "attack4" and returns to idle through AttackEndCallback. Animation
 * events turn the throw clips into the two event ids declared here.
 */
package game.enemy;

import app.screen.BaseScreen;
import app.spine.SpineActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import app.events.IdGenerator;

public class KnifeBossEnemy extends KuntiEnemy {
    /**
     * Event id fired when the animation emits "throw_3".
     */
    public static final int knifeThrowState = IdGenerator.nextId();
    /**
     * Event id fired on the "throw" animation event during the directed throw, carrying throwSpeed
     * as its data.
     */
    public static final int throwSoundEvent = IdGenerator.nextId();
    private final AnimState jumpKnifeState = new AnimState("jump_knife");
    private final AnimState jumpAttackKnifeState = new AnimState("jump_attack_knife");
    private final AnimState throwDirState = new AnimState("throw_dir");
    /**
     * Extra speed stored by aimThrow and sent along with throwSoundEvent.
     */
    private float throwSpeed;

    public KnifeBossEnemy(SpawnData spawnData) {
        super(spawnData);
        animation.getSkeleton().setSkin("red");
        idleState.addTransition(jumpKnifeState);
        jumpKnifeState.addTransition(stateDescend);
        // Gravity at 0.3 and zero horizontal speed give a slow vertical rise; the clip's end
        // forces the hover attack.
        jumpKnifeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                setGravityScale(0.3f);
                setMaxSpeed(0.0f);
                animation.setAnimationWithListener("descent", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(jumpAttackKnifeState, true);
                    }
                });
            }
        });
        jumpKnifeState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setGravityScale(1.0f);
            }
        });
        jumpAttackKnifeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                // With gravity and jump speed zeroed the boss hovers in place for "attack3". The
                // throw cooldown is re-rolled and extended by 3 seconds so no ordinary throw
                // follows at once.
                setGravityScale(0.0f);
                jumpSpeed = 0.0f;
                rollThrowCooldown();
                throwCooldown += 3.0f;
                animation.setAnimationWithListener("attack3", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(stateDescend, true);
                    }
                });
            }
        });
        // Both aerial states restore normal gravity on exit, so an interrupted sequence does not
        // leave the boss floating.
        jumpAttackKnifeState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setGravityScale(1.0f);
            }
        });
        throwDirState.setEnterListener((index) -> {
            playIdle(index);
        });
    }

    private void playIdle(int attackType) {
        animation.setAnimationWithListener("attack4", false, 1.0f, new AttackEndCallback(this));
    }

    /**
     * Tests a 128x192 box resting on the boss's top edge, centred 64 units ahead. At x=500 facing
     * right it spans 500 to 628; facing left it spans 372 to 500. Rectangle.tmp is a shared
     * scratch rectangle, so its contents are only valid within this call.
     */
    private boolean isOverheadClear() {
        Rectangle bounds = Rectangle.tmp;
        bounds.width = 128.0f;
        bounds.height = 192.0f;
        bounds.y = getTop();

        if (getScaleX() > 0.0f) {
            bounds.x = getX() - bounds.width / 2.0f + 64.0f;
        } else {
            bounds.x = getX() - bounds.width / 2.0f - 64.0f;
        }
        return getWorld().isAreaFree(bounds, true);
    }

    /**
     * Runs 0.2 s after a jump attack; it gives up if there is no target, the boss is stunned, or
     * the target cannot recover. Otherwise it forces idle before aiming.
     */
    private void startThrowAim() {
        if (target == null) {
            return;
        }
        if (isStunned()) {
            return;
        }
        if (!target.canRecover()) {
            return;
        }
        setState(idleState, true);
        aimThrow(0.0f);
    }

    private void finishThrow() {
        fireEvent(knifeThrowState);
    }

    private void aimThrow(float extraSpeed) {
        throwSpeed = extraSpeed;
        // The mix duration is set only if the forced change succeeded, so it applies to the clip
        // this state just started on track 0.
        if (setState(throwDirState, true)) {
            animation.getAnimationState().getCurrent(0).setMixDuration(0.3f);
        }
    }

    @Override
    protected void jumpAttack(float distance) {
        super.jumpAttack(distance);
        float chance;
        // The follow-up throw is scheduled with 80% chance from level 5 upward and 50% below.
        if (getLevel() >= 5) {
            chance = 0.8f;
        } else {
            chance = 0.5f;
        }
        if (MathUtils.randomBoolean(chance)) {
            scheduler.addOneShot(0.2f, () -> {
                startThrowAim();
            });
        }
    }

    @Override
    protected boolean tryThrow() {
        if (!canThrowAtPlayer()) {
            return false;
        }
        // Turns toward the target first, so isOverheadClear probes the side it will attack.
        if (target.getX() > getX()) {
            setScaleX(1);
        } else {
            setScaleX(-1);
        }
        if (isOverheadClear()) {
            if (!setStateNoForce(jumpKnifeState)) {
                return false;
            }
            // The aerial attack rises with jump speed 250 and rolls the attack cooldown; if the
            // state change is refused, nothing else happens.
            jumpSpeed = 250.0f;
            rollAttackCooldown();
            return true;
        } else {
            return super.tryThrow();
        }
    }

    /**
     * Returns true only when the target has almost no horizontal speed (at most 1) and, at a point
     * 64 units behind the target's facing, the spot 32 below its feet is free of static geometry
     * while the spot 32 above them is not.
     */
    @Override
    protected boolean isFacingPlayer() {
        float x;
        if (target.getScaleX() > 0) {
            x = target.getX() - 64.0f;
        } else {
            x = target.getX() + 64.0f;
        }
        float y = target.getBottom() - 32.0f;
        if (!getWorld().isFreeOfStatic(x, y, -1)) {
            return false;
        }
        y = target.getBottom() + 32.0f;
        if (getWorld().isFreeOfStatic(x, y, -1)) {
            return false;
        }
        if (Math.abs(target.getVelocityX()) > 1.0f) {
            return false;
        }
        return true;
    }

    @Override
    protected void onAnimEvent(String name) {
        if (name.equals("throw_3")) {
            finishThrow();
            return;
        }
        // The "throw" event is handled here only during the directed throw; in any other state it
        // goes to the base handler.
        if (state == throwDirState && name.equals("throw")) {
            fireEvent(throwSoundEvent, new BaseScreen.ScreenData(throwSpeed));
            return;
        }
        super.onAnimEvent(name);
    }
}
