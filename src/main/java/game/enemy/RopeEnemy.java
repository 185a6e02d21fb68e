/*
 * Drives a Spine-animated melee enemy that has a punch, a rope attack and a hanging entrance. Each
 * state's enter listener starts its animation, and one-shot animations force a return to idle when
 * they complete. On each update it does four things: idle time alternates between turning and
 * dashing, punch range is polled while a target exists, the punch box and any held rope are pinned
 * near the hand bone, and enemies spawned with tag 1 poll for a rope attack. The rope is requested
 * through an event when the animation reaches rope_start, and attachRope and detachRope receive
 * the result.
 */
package game.enemy;

import com.esotericsoftware.spine.Bone;

import app.screen.BaseScreen;

import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.RopeChain;

import effects.BoneStepEffect;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class RopeEnemy extends BaseEnemy {
    private final AnimState hangState = new AnimState("gantung");
    private final AnimState punchState = new AnimState("punch");
    private final AnimState ropeAttackState = new AnimState("attack_rope");

    /**
     * Both start at 1, so the first idle action and the first punch check wait for one unit of
     * accumulated delta.
     */
    private float actionTimer = 1;
    private float punchTimer = 1;

    private final Bone handBone;

    /**
     * A hit box created in onAdded. It is collidable only during the punch state, and it is
     * destroyed and nulled when stamina runs out.
     */
    private Projectile punchHitbox;

    private float ropeTimer;

    /**
     * Set through attachRope and cleared through detachRope. While it is set, no rope is fired or
     * attempted, and the rope end follows the hand on every update.
     */
    private RopeChain grabbedRope;

    private boolean canHang;

    public static final int ROPE_EVENT_ID = IdGenerator.nextId();

    public RopeEnemy(SpawnData spawnData) {
        super(spawnData);

        // With transform off, hitbox placement in updateBehavior takes its first branch, which
        // uses the hand bone's world coordinates plus the offset.
        setTransform(false);

        addSpawnItem(new BoneStepEffect());

        damageScale = 0.3f;
        setMaxStamina(5);
        if (spawnData.level >= 5){
            setMaxStamina(7);
        }

        setBodySize(40, 150, 45);
        setGravityScale(0);

        jumpDownReach = -200;
        jumpUpReach = 200;
        attackReachUp = 500;

        if (hasSpawnTag(1)){
            canHang = true;
        }

        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/enemy_g.skel"));
        animation.setY(5);
        addActor(animation);
        animation.setScale(0.9f);

        handBone = animation.findBone("bone7");

        dizzyAttach = animation.findBone("bone5");

        animation.getSkeleton().setAttachment("rope", "enemy_g/rope");

        idleState.addTransition(punchState);
        landingState.addTransition(punchState);

        idleState.addTransition(ropeAttackState);
        landingState.addTransition(ropeAttackState);

        // The rope_start event inside the animation is when the rope request is actually sent, not
        // the moment the state is entered.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("rope_start")){
                    fireRope();
                }
            }
        });

        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("idle", true, 1);
            }
        });

        hangState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("hang", true, 1);
                animation.getSkeleton().setAttachment("rope", "enemy_g/rope");
            }
        });

        jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("jump", false, 1);
            }
        });

        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("landing", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        // Forces a return to idle when the one-shot animation completes; most of
                        // the states below end the same way.
                        setState(idleState, true);
                    }
                });
            }
        });

        strikeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                String anim = "attack2";

                if (MathUtils.randomBoolean(0.5f)){
                    anim = "attack";
                }

                animation.setAnimationWithListener(anim, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        ropeAttackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("attack_rope", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        punchState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                // The box is active only while punching, and the exit listener below turns it off
                // again when the state is left.
                punchHitbox.setCollidable(true);

                animation.setAnimationWithListener("attack2", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        punchState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                punchHitbox.setCollidable(false);
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("attacked", false, 1);
            }
        });

        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                triggerFade();
                playSound("enemy11_die");
                animation.setAnimation("die", false, 1);
            }
        });

        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("dizzy", true, 1);
            }
        });
    }

    private void fireRope(){
        if (grabbedRope != null){
            return;
        }

        if (target == null){
            return;
        }

        // The offset to the target is truncated to whole units; for example, a target at x 530.7
        // and self at x 300 gives dx 230.
        int dx = (int)(target.getX() - getX());
        int dy = (int)(target.getY() - getY());

        fireEvent(ROPE_EVENT_ID, new BaseScreen.ScreenData(new int[]{dx, dy}));
    }

    private void punch(){
        setStateNoForce(punchState);
    }

    /**
     * Starts the rope attack only when these all hold: no rope is held, the enemy is not busy, the
     * target can be hit, the target stands 128 to 256 away on the side the enemy faces, its bottom
     * is within 100 of this one, and the world's reach test passes.
     */
    private void tryRopeAttack(){
        if (grabbedRope != null){
            return;
        }

        if (isBusy()){
            return;
        }

        if (target == null){
            return;
        }

        if (!target.canReceiveHit()){
            return;
        }

        float dx = target.getX() - getX();

        if (Math.abs(dx) > 256){
            return;
        }

        if (Math.abs(dx) < 128){
            return;
        }

        if (dx > 0 && getScaleX() < 0){
            return;
        }

        if (dx < 0 && getScaleX() > 0){
            return;
        }

        if (Math.abs(target.getBottom() - getBottom()) > 100){
            return;
        }

        if (!getWorld().canReachActors(this, target, 20, 320, -1)){
            return;
        }

        setStateNoForce(ropeAttackState);
    }

    /**
     * True when the target can be hit, its bottom lies between 100 below and 120 above this one,
     * and it is under 120 away horizontally; for example, dx 119.9 passes and 120 fails.
     */
    private boolean canPunch(){
        if (target == null){
            return false;
        }

        if (!target.canReceiveHit()){
            return false;
        }

        float dy = target.getBottom() - getBottom();

        if (dy > 120){
            return false;
        }

        if (dy < -100){
            return false;
        }

        float dx = target.getX() - getX();

        if (Math.abs(dx) < 120){
            return true;
        }

        return false;
    }

    private void startHang(){
        prepareHang();
    }

    private void enableHitbox(){
        setCollidable(true);
    }

    @Override
    public void beginStalk() {
        super.beginStalk();

        setCollidable(false);

        setState(hangState, true);

        playSound("enemy11_show");

        // The enemy appears hanging with collision off. After the delay, prepareHang drops it
        // under gravity, and collision returns 0.4 later. From level 5 the delay shrinks from 1 to
        // 0.2.
        float delay = 1;

        if (getLevel() >= 5){
            delay = 0.2f;
        }

        scheduler.addOneShot(delay, () -> startHang());
        scheduler.addOneShot(delay + 0.4f, () -> enableHitbox());
    }

    /**
     * Launches through jumpWithSpeed(400) and, only if that succeeds, sets horizontal speed to 400
     * in the direction given by the sign of scaleX.
     */
    private void dashForward(){
        float speed = 400;

        if (getScaleX() < 0){
            speed = -400;
        }

        if (jumpWithSpeed(400)){
            setVelocityX(speed);
        }
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();

        // The box is destroyed and nulled here, and updateBehavior skips positioning once it is
        // null.
        if (punchHitbox != null){
            punchHitbox.destroy();
            punchHitbox = null;
        }
    }

    @Override
    public void onAdded() {
        super.onAdded();

        if (punchHitbox == null){
            punchHitbox = new Projectile(this);
            punchHitbox.setBodySize(60, 40);
            getWorld().addActor(punchHitbox);
        }
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);

        if (state == idleState){
            actionTimer -= delta;

            if (actionTimer < 0){
                // When the idle countdown ends, the enemy turns if turnAtEdges is set and
                // hasGroundAhead returns true, and dashes otherwise. The next action comes after
                // 0.3 with a target (0.1 from level 5) or after 1 without one.
                if (turnAtEdges && hasGroundAhead()){
                    setScaleX(-getScaleX());
                } else {
                    dashForward();
                }

                if (target != null){
                    actionTimer = 0.3f;
                    if (getLevel() >= 5){
                        actionTimer = 0.1f;
                    }
                } else {
                    actionTimer = 1;
                }
            }
        }

        if (target != null){
            punchTimer -= delta;

            // Punch range is polled every 0.1 while a target exists, rather than on every update.
            if (punchTimer < 0){
                punchTimer = 0.1f;

                if (canPunch()){
                    punch();
                }
            }
        }

        if (punchHitbox != null){
            float x = getX() + handBone.getWorldX();

            float rot = handBone.getWorldRotationX();

            // The box sits 20 units out along the hand bone's rotation; for example, a rotation of
            // 90 gives an offset of (0, 20).
            scratchVector.set(20, 0);
            scratchVector.rotateDeg(rot);

            if (!isTransform()){
                punchHitbox.setX(handBone.getWorldX() + scratchVector.x);
                punchHitbox.setY(handBone.getWorldY() + scratchVector.y);
            } else {
                // With transform on and the enemy facing left, the bone's x and the offset are
                // mirrored about the actor's x.
                if (getScaleX() < 0){
                    x = getX() - handBone.getWorldX();
                    scratchVector.x = -scratchVector.x;
                }

                punchHitbox.setX(x + scratchVector.x);
                punchHitbox.setY(getY() + handBone.getWorldY() + scratchVector.y);
            }
        }

        if (canHang){
            ropeTimer -= delta;

            if (ropeTimer < 0){
                ropeTimer = 0.4f;

                if (getLevel() >= 5){
                    ropeTimer = 0.1f;
                }

                tryRopeAttack();
            }
        }

        if (grabbedRope != null){
            // The rope end is pinned 20 units out along the hand bone from its world position and
            // recomputed on every update.
            scratchVector.set(20, 0);
            scratchVector.rotateDeg(handBone.getWorldRotationX());

            grabbedRope.setX(handBone.getWorldX() + scratchVector.x);
            grabbedRope.setY(handBone.getWorldY() + scratchVector.y);
        }
    }

    @Override
    protected boolean isFacingAway() {
        // Never counts as facing away while hanging or holding a rope, so onWallHit does not flip
        // the enemy in those cases.
        if (state == hangState){
            return false;
        }

        if (grabbedRope != null){
            return false;
        }

        return super.isFacingAway();
    }

    @Override
    public void onHitTargets(Array targets) {
        super.onHitTargets(targets);

        fireEvent(CharacterActor.EVENT_FELL_OFF);
    }

    @Override
    public void onWallHit(Array actors) {
        super.onWallHit(actors);

        if (isFacingAway()){
            setScaleX(-getScaleX());
        }
    }

    public void attachRope(RopeChain rope){
        grabbedRope = rope;

        // Runs one behavior update with zero delta so the rope is placed at the hand right away;
        // no countdown advances.
        updateBehavior(0);
    }

    @Override
    public int getKind() {
        return 11;
    }

    public void detachRope() {
        grabbedRope = null;
    }

    public void prepareHang(){
        // Turns gravity on and forces the jump state so the hanging enemy drops, and the rope slot
        // switches to its second attachment.
        setGravityScale(1);

        setState(jumpState, true);

        animation.getSkeleton().setAttachment("rope", "enemy_g/rope_2");
    }
}
