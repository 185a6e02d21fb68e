/*
 * A duck enemy that binds spine clips to the inherited movement states. On each update it fires
 * STATE_DEAD below the zero line, pulls itself toward a holder's top, and runs alert and quack
 * timers while moving. When aggressive or under an AimBehavior effect it tries a step-up jump,
 * then a forward leap. Being grabbed locks input, which turns walking into swimming and landings
 * into hops.
 */
package game.enemy;

import app.ai.AimBehavior;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import game.level.CatchArea;
import game.level.HiddenBox;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.SoundManager;
import app.spine.SpineMeshActor;

public class DuckEnemy extends CharacterActor {

    public static final int STATE_DEAD = IdGenerator.nextId();
    public static final int STATE_SPAWN = IdGenerator.nextId();
    public static final int STATE_ALERT = IdGenerator.nextId();
    private boolean aggressive;
    private float alertTimer;
    /**
     * MathUtils.random with int bounds is inclusive, so the first quack comes after 1, 2 or 3
     * seconds.
     */
    private float quackTimer = MathUtils.random(1, 3);
    private boolean escapePending;
    private float waitTimer;
    /**
     * Playback speed for the walk and swim clips; subclasses raise it.
     */
    protected float animSpeed = 1.2f;

    public DuckEnemy() {
        setBodySize(32, 50, 45);
        maxSpeed = 100;
        setMaxStamina(1);

        addActor(animation = new SpineMeshActor(AssetFiles.resolveFile("anim/duck.atlas"),
                AssetFiles.resolveFile("anim/duck.skel")));

        animation.setY(-5);

        idleState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int lastState) {
                animation.setAnimation("idle", true, 1);
            }
        });
        runState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int lastState) {
                // Input is locked while grabbed (see onGrabbed), so a held duck swims instead of
                // walking.
                if (isInputLocked()) {
                    animation.setAnimation("swim", true, animSpeed);
                } else {
                    animation.setAnimation("walk", true, animSpeed);
                }
            }
        });
        jumpState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int lastState) {
                animation.setAnimation("jump", false, 1);
            }
        });
        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int lastState) {
                // Landing has no clip of its own; it hands over to idle at once.
                setState(idleState, true);
            }
        });
        attackedState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int lastState) {
                animation.setAnimation("attacked", false, 1);
            }
        });

        setState(idleState, true);
    }

    private Rectangle probeRect = new Rectangle();
    /**
     * A pending escape from HiddenBox contact wins and is consumed. Otherwise boxes 300 tall,
     * starting 10 right of the body and 202 below its bottom (bottom 300 gives y 98), shrink from
     * 172 to 108 to 44 wide; the first that is not free picks leap 3, 2 or 1.
     */
    private boolean tryEscapeJump() {
        if (escapePending) {
            escapePending = false;
            leap(2);
            return true;
        }

        probeRect.width = 172;
        probeRect.height = 300;

        probeRect.x = getRight() + 10;
        probeRect.y = getBottom() - 10 - 192;
        if (!getWorld().isAreaFree(probeRect, true)) {
            leap(3);
            return true;
        }

        probeRect.width = 108;
        probeRect.x = getRight() + 10;
        probeRect.y = getBottom() - 10 - 192;
        if (!getWorld().isAreaFree(probeRect, true)) {
            leap(2);
            return true;
        }

        probeRect.width = 44;
        probeRect.x = getRight() + 10;
        probeRect.y = getBottom() - 10 - 192;
        if (!getWorld().isAreaFree(probeRect, true)) {
            leap(1);
            return true;
        }
        return false;
    }

    /**
     * Returns false when the foot-level spot 20 ahead on the facing side is free. Otherwise height
     * is the first blocked level at 64, 128 or 192 above, or 3 if none is; 1 jumps at 520, 2 at
     * 660, and 3 pauses two seconds and returns false, so update then calls tryEscapeJump.
     */
    private boolean tryJumpUp() {
        float x = getRight() + 20;
        if (getScaleX() < 0) {
            x = getLeft() - 20;
        }
        if (!getWorld().isFreeOfStatic(x, getY(), -1)) {
            return false;
        }

        // probe up to three cells above the spot ahead; stops at the first match
        int height = 0;
        for (int i = 1; i < 4; i++) {
            height = i;
            if (!getWorld().isFreeOfStatic(x, getY() + i * 64, -1)) {
                break;
            }
        }
        if (height <= 2) {
            jumpWithHeight(height);
            return true;
        } else {
            pauseFor(2);
        }
        return false;
    }

    /**
     * Only while held: falling speed is capped at 15, and upward speed grows by 80 per unit below
     * the holder's top, at most 1000 per second; 5 units below at delta 0.016 adds 6.4.
     */
    private void hoverAbovePlatform(float delta) {
        GameActor target = getGrabbed();
        if (target != null) {
            if (getVelocityY() < -15) {
                setVelocityY(-15);
            }
            float d = target.getTop() - getY();
            if (d > 0) {
                float dy = d * 80;
                if (dy > 1000) {
                    dy = 1000;
                }
                setVelocityY(getVelocityY() + dy * delta);
            }
            setMoveDirection(1);
        }
    }

    private void jumpWithHeight(int height) {
        setVelocityY(height == 1 ? 520 : 660);
    }

    private void leap(int type) {
        setMoveDirection(0);
        // Type 1 gives 200, 2 gives 300, anything else 370 across, always 500 up; move direction
        // is zeroed first.
        setVelocity(type == 1 ? 200 : (type == 2 ? 300 : 370), 500);
    }

    private static void playQuackSound() {
        SoundManager.getInstance().getParent().play("abs-quack.ogg");
    }

    private void pauseFor(float time) {
        setMoveDirection(0);
        setVelocityY(0);
        // While positive, update skips all jump attempts.
        waitTimer = time;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Fires on every update while the top stays below zero.
        if (getTop() < 0) {
            fireEvent(STATE_DEAD);
        }
        hoverAbovePlatform(delta);
        if (getVelocityX() != 0) {
            alertTimer -= delta;
            // alertTimer is private, starts at 0 and is only decreased, so this fires on every
            // frame with horizontal speed.
            if (alertTimer < 0.5f) {
                fireEvent(STATE_ALERT);
            }
            // Once the timer drops below zero it rearms to 4 to 8 seconds and quacks once or
            // twice.
            if (getVelocityX() != 0 && quackTimer > 0 && (quackTimer -= delta) < 0) {
                quackTimer = MathUtils.random(4f, 8f);
                quack(MathUtils.random(1, 2));
            }
        }
        // Both branches can run in one frame when the duck is aggressive and aimed, giving two
        // jump attempts.
        if (waitTimer <= 0) {
            if (aggressive && !isStunned()) {
                setMoveDirection(1);
                if (!isStunned() && !tryJumpUp()) {
                    tryEscapeJump();
                }
            }
            if (!isStunned() && hasEffect(AimBehavior.class)) {
                if (!isStunned() && !tryJumpUp()) {
                    tryEscapeJump();
                }
            }
        }
        if (waitTimer > 0) {
            waitTimer -= delta;
        }
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        setCollidable(false);
        fireEvent(STATE_SPAWN);
        quack(1);
    }

    @Override
    protected void addDefaultEffect() {
        super.addDefaultEffect();
        // Clears the input lock that onGrabbed sets.
        setInputLocked(false);
    }

    /**
     * The first quack plays now and each extra one is scheduled 0.3 s apart: count 3 plays at 0,
     * 0.3 and 0.6 s; counts of 1 or less play once.
     */
    public void quack(int count) {
        SoundManager.getInstance().getParent().play("abs-quack.ogg");
        if (count > 1) {
            for (int i = 1; i < count; i++) {
                scheduler.addOneShot(0.3f * i, () -> playQuackSound());
            }
        }
    }

    @Override
    protected boolean canSlide() {
        if (isInputLocked()) {
            return false;
        }
        return super.canSlide();
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
        // Turning aggression off also stops walking; turning it on leaves direction to update.
        if (!aggressive) {
            setMoveDirection(0);
        }
    }

    @Override
    public void collectNearby(Array actors) {
        super.collectNearby(actors);
    }

    @Override
    public void onLanded(Array timed) {
        super.onLanded(timed);
        if (isInputLocked()) {
            // Each landing while held bounces at the low jump speed.
            jumpWithHeight(1);
        }
    }

    @Override
    protected void onGrabbed(CatchArea catchArea) {
        super.onGrabbed(catchArea);
        // The lock is set before entering runState so its enter listener picks the swim clip.
        setInputLocked(true);
        setState(runState, true);
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        if (other instanceof HiddenBox && !isStunned()) {
            // Consumed by the next tryEscapeJump as a strength-2 leap.
            escapePending = true;
        }
    }

    @Override
    public boolean isRunning() {
        // Reports the aggression flag, not actual motion.
        return aggressive;
    }

    @Override
    protected boolean canBeKnockedBack() {
        if (state == jumpState) {
            return false;
        }
        return super.canBeKnockedBack();
    }
}
