/*
 * An enemy that, once given a target, turns to face it and plays frames 0-1-2 to extend; reaching
 * frame 2 while extending puts it in phase 4. While a target is set, it tries once a second to hop
 * toward it, but only when facing it, with velocity ±200 and 300 and frame 3. With no target and
 * phase 4, it plays 2-1-0 to retract and goes idle on frame 0. Separately, while it is not
 * disabled, a cooldown fires SHOOT_STATE every 0.2 s once it runs out.
 */
package app.game;

import app.collision.GameActor;

import app.game4.SoundManager;

import app.events.IdGenerator;

import app.screen.Animation;
import app.screen.TweenManager;

import com.badlogic.gdx.utils.Array;

//Glue shooting enemy that hops toward its target
public class GlueShooter extends GlueShooterBase {
    public final static int SHOOT_STATE = IdGenerator.nextId();

    private final TweenManager tweens = new TweenManager();
    // 1 idle, 2 extending, 4 extended, 3 retracting
    private int phase = 1;
    private float shootCooldown;
    private float aimTimer;
    private GameActor target;

    public GlueShooter() {
        animator.setFrameListener(new Animation.FrameListener() {
            @Override
            public void onFrameChanged(int index) {
                // The listener ties phases to frames: frame 0 ends a retract and frame 2 ends an
                // extend.
                if (index == 0) {
                    if (phase == 3) {
                        resetToIdle();
                    }
                } else if (index == 2) {
                    if (phase == 2)
                        enterStunned();
                }
            }
        });

        resetToIdle();
    }

    private void startRetract() {
        if (phase != 4)
            return;

        phase = 3;
        // After retracting, SHOOT_STATE is held off for one second.
        shootCooldown = 1F;
        animator.playFrames(new int[]{2, 1, 0}, false);
    }

    private void tryShootGlue() {
        if (isDisabled())
            return;

        // The hop only goes toward the side the sprite faces. Facing right (scale > 0), a target
        // to the left is skipped, and the reverse holds for a left-facing sprite. A scale of 0
        // allows both sides.
        if (animationActor.getScaleX() > 0) {
            if (target.getX() < getX())
                return;
        } else if (animationActor.getScaleX() < 0) {
            if (target.getX() > getX())
                return;
        }

        // Example: with the target to the left, the velocity is (-200, 300).
        setVelocity(target.getX() < getX() ? -200 : 200, 300);
        animator.setFrame(3);
        SoundManager.getInstance().playWithVolume("hero_glue", 0.5F);
    }

    private void playIdleAnimation() {
        animator.setFrame(0);
    }

    public void forceIdle() {
        resetToIdle();
        // Subtracting frame deltas from Float.MAX_VALUE leaves it unchanged at float precision, so
        // SHOOT_STATE stops until startRetract sets the cooldown to 1.
        shootCooldown = Float.MAX_VALUE;
    }

    private void resetToIdle() {
        phase = 1;
        // Frame 0 is set through a zero-delay one-shot, so it runs on the next tweens update and
        // not immediately inside the frame listener that may have called this.
        tweens.addOneShot(0F,
                () -> playIdleAnimation());
    }

    private void enterStunned() {
        if (phase == 4)
            return;

        phase = 4;
    }

    private void startExtend() {
        if (phase != 1)
            return;

        phase = 2;
        aimTimer = 1F;
        animator.playFrames(new int[]{0, 1, 2}, false);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        tweens.update(delta);

        if (target != null) {
            aimTimer -= delta;

            if (aimTimer < 0F) {
                aimTimer = 1F;
                tryShootGlue();
            }
        } else if (phase == 4 && !isDisabled()) {
            startRetract();
        }

        if (!isDisabled()) {
            shootCooldown -= delta;

            if (shootCooldown < 0F) {
                shootCooldown = 0.2F;
                fireEvent(SHOOT_STATE);
            }
        }
    }

    public void setTarget(GameActor t) {
        target = t;

        if (t != null) {
            if (t.getX() < getX())
                animationActor.setScaleX(-1);
            else animationActor.setScaleX(1);

            // startExtend ignores the call unless the phase is idle.
            startExtend();
        }
    }

    @Override
    public void onCollision(Array items) {
        super.onCollision(items);

        // When extended, a collision replays 2-1-2 and stays in phase 4; otherwise it snaps to
        // frame 0 without changing phase.
        if (phase == 4)
            animator.playFrames(new int[]{2, 1, 2}, false);
        else animator.setFrame(0);
    }

}
