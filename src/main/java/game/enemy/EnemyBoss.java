/*
 * Drives one boss enemy as a set of named animation states whose enter and exit listeners,
 * installed in the constructor, play Spine animations and mostly force idleState when a one-shot
 * move completes. Each update, updateBehavior turns toward a present target once a second and
 * polls every 0.1 s for attack2 or gelitik, and for tagged bosses a grab. A grabbed actor rides
 * handBone during cangkulState until the slam animation event throws it and spawns an actor.
 * Without a target the boss wanders through queued MoveController steps. Whenever isOnGround() is
 * true, idle, attack, resetTarget and onGrabbed send it into diving states that attach chase
 * behaviors, and a throttled check switches its body between standing and droop heights.
 */
package game.enemy;

import app.ai.HomingBehavior;
import app.ai.JitterChaseBehavior;
import app.collision.GameActor;
import app.events.GameEvent;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import app.screen.BaseScreen.ScreenData;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.utils.Array;

import game.level.CatchArea;
import game.level.LevelScreen;

public class EnemyBoss extends BaseEnemy {
    /**
     * Its enter listener loops the plain idle animation, with neither the droop variant nor the
     * isOnGround() switch that idleState uses.
     */
    private final AnimState playIdleState = new AnimState("play_idle");

    /**
     * ATTACK_HAND_EVENT and KICK_EVENT are re-fired from the Spine events of the same names and
     * carry the current target in a ScreenData.
     */
    public static final int ATTACK_HAND_EVENT = IdGenerator.nextId();

    public static final int KICK_EVENT = IdGenerator.nextId();

    /**
     * GELITIK_EVENT fires on entering gelitikState and GELITIK_END_EVENT from its exit listener.
     */
    public static final int GELITIK_EVENT = IdGenerator.nextId();

    public static final int GELITIK_END_EVENT = IdGenerator.nextId();

    private final AnimState attack2State = new AnimState("attack2");

    private final AnimState gelitikState = new AnimState("ilikitik");

    private final AnimState kickState = new AnimState("kick");

    private final AnimState cangkulState = new AnimState("cangkul");

    private final AnimState divePatrolState = new AnimState("dive_patrol");

    private final AnimState diveChaseState = new AnimState("dive_chase");

    /**
     * Attached to a held Hero in grab and removed in releaseGrab; a before_attacked GameEvent on
     * that hero drops the grab. It returns false, so the event is not reported as handled.
     */
    private EventListener grabListener = new EventListener() {
        @Override
        public boolean handle(Event event) {
            if (event instanceof GameEvent) {
                GameEvent ev = (GameEvent) event;
                if (ev.getName().equals("before_attacked")) {
                    releaseGrab();
                }
            }
            return false;
        }
    };

    /**
     * Set to +1 or -1 toward the target (0 before the first update that has a target), fed to
     * setMoveDirection while running or idle, and negated on wall hits.
     */
    private float facingDirection;

    /** 是趴下状态 **/
    private boolean droop = false;

    /**
     * Track of the looping run or walk animation, replaced on every entry into runState; startKick
     * and stand save and restore its time.
     */
    private TrackEntry moveTrack;

    /**
     * Seconds until the next tryGrab poll: 0.1 after a miss, 3 after a successful grab.
     */
    private float grabCooldown;

    /**
     * Counts down from 1; once it goes below zero the side the target stands on is read again.
     */
    private float facingTimer;

    /**
     * Non-null only between grab and releaseGrab; during cangkulState it is repositioned on
     * handBone every update.
     */
    private GameActor grabbedActor;

    private boolean hasRangedAttack;

    private Bone handBone;

    /**
     * Throttles the posture checks to one every 0.1 s.
     */
    private float edgeCheckCooldown;

    /**
     * Seconds until the next attack poll: 0.1 after any poll, raised to 1 by tryAttack2 or
     * tryGelitik once their checks pass.
     */
    private float attackCooldown4;

    public EnemyBoss(BaseEnemy.SpawnData sp) {
        super(sp);

        this.setTransform(false);

        // attack2State, gelitikState and cangkulState are registered as transitions from both
        // runState and idleState; divePatrolState may move on to diveChaseState.
        this.runState.addTransition(this.attack2State);
        this.idleState.addTransition(this.attack2State);

        this.runState.addTransition(this.gelitikState);
        this.idleState.addTransition(this.gelitikState);

        this.runState.addTransition(this.cangkulState);
        this.idleState.addTransition(this.cangkulState);

        this.divePatrolState.addTransition(this.diveChaseState);

        // Starting speeds; runState's enter listener later resets maxSpeed to 200 with a target or
        // 100 without.
        this.runSpeed = 250;
        this.maxSpeed = 200;
        // Standing body size; startKick swaps in a 120-high droop body and stand restores this
        // one.
        this.setBodySize(35, 140, 45);
        this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/wewe.skel"));
        this.animation.setY(5);
        this.addActor(this.animation);
        this.headBone = this.animation.findBone("bone3");
        // bone14 carries a grabbed actor; bone3 becomes the inherited head bone.
        this.handBone = this.animation.findBone("bone14");
        // attack_hand and kick are re-fired as boss events only while a target exists; slam acts
        // only while something is held.
        this.animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("attack_hand")) {
                    CharacterActor c = EnemyBoss.this.target;
                    if (c != null) {
                        EnemyBoss.this.fireEvent(EnemyBoss.ATTACK_HAND_EVENT, new ScreenData(c));
                    }
                } else if (name.equals("kick")) {
                    CharacterActor c = EnemyBoss.this.target;
                    if (c != null) {
                        EnemyBoss.this.fireEvent(EnemyBoss.KICK_EVENT, new ScreenData(c));
                    }
                } else if (name.equals("slam")) {
                    if (EnemyBoss.this.grabbedActor != null) {
                        // The snap must come first, because releaseGrab clears grabbedActor.
                        EnemyBoss.this.snapToGround(EnemyBoss.this.grabbedActor);
                        if (EnemyBoss.this.grabbedActor instanceof CharacterActor) {
                            CharacterActor ca = (CharacterActor) EnemyBoss.this.grabbedActor;
                            ca.setPhysicsEnabled(true);
                            // Throws the character away from the boss: -500 if it is left of the
                            // boss's x, otherwise 500, with 500 upward.
                            float vx = EnemyBoss.this.grabbedActor.getX() < EnemyBoss.this.getX() ? -500 : 500;
                            ca.attack(EnemyBoss.this, 2, vx, 500);
                        }
                        EnemyBoss.this.releaseGrab();
                        // Spawn point is 150 in front of the facing side at the boss's feet; e.g.
                        // a boss at x 1000 facing left spawns at 850.
                        float x = EnemyBoss.this.getX() + 150;
                        if (EnemyBoss.this.getScaleX() < 0) {
                            x = EnemyBoss.this.getX() - 150;
                        }
                        SoundManager.getInstance().play("hit");
                        ((LevelScreen) EnemyBoss.this.getLevelScreen()).spawnActorAt(x, EnemyBoss.this.getBottom());
                    }
                }
            }
        });

        this.playIdleState.setEnterListener(code -> {
            playIdle(code);
        });

        this.idleState.setEnterListener(code -> {
            updateIdle(code);
        });

        // With a target, run or run_droop at maxSpeed 200 and time scale 1.2; without one, walk or
        // walk_droop at 100 and 0.8. isWeak depends on this 100.
        this.runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                String anim;
                float ts;
                if (EnemyBoss.this.isDroop()) {
                    anim = "run_droop";
                } else {
                    anim = "run";
                }
                EnemyBoss.this.maxSpeed = 200;
                if (EnemyBoss.this.target == null) {
                    if (EnemyBoss.this.isDroop()) {
                        anim = "walk_droop";
                    } else {
                        anim = "walk";
                    }
                    EnemyBoss.this.maxSpeed = 100;
                    ts = 0.8F;
                } else {
                    ts = 1.2F;
                }
                EnemyBoss.this.moveTrack = EnemyBoss.this.animation.setAnimation(anim, true, ts);
            }
        });

        this.laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.setMoveDirection(0);
                EnemyBoss.this.animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        EnemyBoss.this.setState(EnemyBoss.this.idleState, true);
                    }
                });
                EnemyBoss.this.playSound("enemy5_laugh");
            }
        });

        // isOnGround() picks the move: true plays dive_attack and continues into divePatrolState,
        // false stops, plays attack once and returns to idle.
        this.attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                if (EnemyBoss.this.isOnGround()) {
                    EnemyBoss.this.animation.setAnimationWithListener("dive_attack", false, 1, new SpineActor.CompleteListener() {
                        @Override
                        public void onComplete() {
                            EnemyBoss.this.setState(EnemyBoss.this.divePatrolState, true);
                        }
                    });
                } else {
                    EnemyBoss.this.setMoveDirection(0);
                    EnemyBoss.this.animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
                        @Override
                        public void onComplete() {
                            EnemyBoss.this.setState(EnemyBoss.this.idleState, true);
                        }
                    });
                }
            }
        });

        this.attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.setMoveDirection(0);
                EnemyBoss.this.animation.setAnimation("attacked", false, 1);
            }
        });

        this.dyingState.setEnterListener(code -> {
            onDied(code);
        });

        this.jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.animation.setAnimation("jump", false, 1);
            }
        });

        this.landingState.setEnterListener(code -> {
            onLanding(code);
        });

        // Zeroes horizontal and vertical motion for the swing, plays attack2 once, then forces
        // idle.
        this.attack2State.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.setMoveDirection(0);
                EnemyBoss.this.setVelocityY(0);
                EnemyBoss.this.animation.setAnimationWithListener("attack2", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        EnemyBoss.this.setState(EnemyBoss.this.idleState, true);
                    }
                });
                EnemyBoss.this.playSound("enemy5_attack");
            }
        });

        // Loops ilikitik in place and announces GELITIK_EVENT with the current target; when the
        // scheduled tween runs, onGelitikTimeout moves to kickState if the boss is still in
        // gelitikState.
        this.gelitikState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.animation.setAnimation("ilikitik", true, 1);
                EnemyBoss.this.setMoveDirection(0);

                // startGelitikAction cancels this tween through the same 445, so it ends gelitik
                // without the kick.
                EnemyBoss.this.scheduler.addTween(3, 445, () -> onGelitikTimeout());

                EnemyBoss.this.fireEvent(EnemyBoss.GELITIK_EVENT, new ScreenData(EnemyBoss.this.target));
                EnemyBoss.this.playSound("enemy5_gelitik");
            }

            private void onGelitikTimeout() {
                // 时间到了仍在该状态则接着踢
                if (EnemyBoss.this.state == EnemyBoss.this.gelitikState) {
                    EnemyBoss.this.startGelitik();
                }
            }
        });

        this.gelitikState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                EnemyBoss.this.fireEvent(EnemyBoss.GELITIK_END_EVENT);
            }
        });

        this.kickState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                // The kick animation's kick event sends KICK_EVENT; completion forces idle.
                EnemyBoss.this.animation.setAnimationWithListener("kick", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                EnemyBoss.this.setState(EnemyBoss.this.idleState, true);
                            }
                        });
            }
        });

        this.dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.animation.setAnimation("dizzy", true, 1);
            }
        });

        // While in this state the held actor follows handBone; the slam event throws it, and the
        // exit listener releases whatever is still held if the state is left before that.
        this.cangkulState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.animation.setAnimationWithListener("cangkul", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                EnemyBoss.this.setState(EnemyBoss.this.idleState, true);
                            }
                        });
                EnemyBoss.this.setMoveDirection(0);
                EnemyBoss.this.setVelocityY(0);
            }
        });

        this.cangkulState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                EnemyBoss.this.releaseGrab();
            }
        });

        // Each entry adds a new JitterChaseBehavior built with 400 and 200; the exit listener
        // removes it by class.
        this.divePatrolState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.animation.setAnimation("dive", true, 1);
                JitterChaseBehavior jitter = new JitterChaseBehavior(EnemyBoss.this.getLevelScreen(), 400, 200);
                EnemyBoss.this.addEffect(jitter);
            }
        });

        this.divePatrolState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                EnemyBoss.this.removeEffect(JitterChaseBehavior.class);
            }
        });

        // Dives at 1.5 times the playback speed and adds homing only when a target exists; the
        // exit listener's removal by class runs either way.
        this.diveChaseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int code) {
                EnemyBoss.this.animation.setAnimation("dive", true, 1.5F);
                if (EnemyBoss.this.target != null) {
                    HomingBehavior homing = new HomingBehavior();
                    EnemyBoss.this.addEffect(homing);
                    homing.setTarget(EnemyBoss.this.target);
                }
            }
        });

        this.diveChaseState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                EnemyBoss.this.removeEffect(HomingBehavior.class);
            }
        });

        // Only bosses that pass hasSpawnTag(1) run the grab checks in updateBehavior.
        if (this.hasSpawnTag(1)) {
            this.hasRangedAttack = true;
        }
    }

    private void playIdle(int code) {
        this.animation.setAnimation("idle", true, 1);
    }

    private void updateIdle(int code) {
        // Entry to idleState stops movement; when isOnGround() is true the boss goes straight on
        // to divePatrolState instead of idling, otherwise it loops idle or idle_droop.
        this.setMoveDirection(0);
        if (this.isOnGround()) {
            this.setState(this.divePatrolState, true);
        } else {
            String anim = this.isDroop() ? "idle_droop" : "idle";
            this.animation.setAnimation(anim, true, 1);
        }
    }

    /**
     * DiedCallback does nothing on completion, so no state change follows the death animation; the
     * boss fades out from its start, as the other enemies do.
     */
    private void onDied(int code) {
        this.triggerFade();
        this.clearEffects();
        this.animation.setAnimationWithListener("died", false, 1,
                new DiedCallback(this));
        this.playSound("enemy5_die");
    }

    private void onLanding(int code) {
        // LandingCallback forces idleState on completion, which may in turn pass the boss on to
        // divePatrolState.
        this.animation.setAnimationWithListener("landing", false, 1,
                new LandingCallback(this));
    }

    private static void emptyCallbackB() {
    }

    /**
     * 将物体安置在地面上
     */
    private void snapToGround(GameActor actor) {
        // Steps y up one unit at a time from the actor's bottom until the point at its x is free
        // of static geometry, then sets Y to that height plus half the actor's height; e.g. ground
        // filling up to 103 under a bottom of 100 gives 103 + height/2.
        float y = actor.getBottom();
        while (!getLevelScreen().isFreeOfStatic(actor.getX(), y, -1)) {
            ++y;
        }
        actor.setY(y + actor.getHeight() / 2);
    }

    /**
     * 释放抓住的东西
     */
    private void releaseGrab() {
        // Returns at once when nothing is held, so the second call after a slam (cangkul's exit
        // listener) does nothing more. A Hero gets stun(0), the held flag cleared and grabListener
        // removed; any actor gets physics, collision and zero rotation back.
        GameActor c = this.grabbedActor;
        if (c == null) {
            return;
        }
        if (c instanceof Hero) {
            Hero h = (Hero) c;
            h.stun(0);
            h.setHeld(false);
            h.removeListener(this.grabListener);
        }
        c.setPhysicsEnabled(true);
        c.setCollidable(true);
        c.setRotation(0);
        this.grabbedActor = null;
    }

    /**
     * 切换为趴下姿态
     */
    private void startKick() {
        // Enters the droop posture: the body shrinks to 120 high with its bottom kept in place,
        // the skeleton offset goes to 15, and act(0) applies the pose at once.
        this.droop = true;
        float y = this.getBottom();
        this.setBodySize(35, 120, 45);
        this.setY(y + this.getHeight() / 2);
        this.animation.setY(15);
        this.animation.act(0);
        // Re-entering runState lets its listener pick the _droop animation; the saved track time
        // is put back so the cycle continues rather than restarting. moveTrack is set by every
        // entry into runState.
        if (this.state == this.runState) {
            float p = this.moveTrack.getTrackTime();
            this.setState(this.runState, true);
            this.moveTrack.setTrackTime(p);
        }
    }

    private void startRandomMove() {
        // a picks either a 0.5 to 1.5 s pause or a move whose side comes from two 200-long rays
        // cast 32 above the feet.
        int a = MathUtils.random(0, 1);
        MoveController mc = new MoveController(() -> emptyCallbackA());
        if (a == 0) {
            mc.waitFor(MathUtils.random(0.5F, 1.5F));
        } else if (a == 1) {
            float lt1 = this.getLevelScreen().castRay(this.getX(), this.getBottom() + 32, -1, 0, 32, 200);
            float rt1 = this.getLevelScreen().castRay(this.getX(), this.getBottom() + 32, 1, 0, 32, 200);
            // Negative ray results count as clear. Both clear: a random step in [-400, 400] pushed
            // out to at least 100 in size, e.g. 40 becomes 100 and -70 becomes -100. One side
            // clear: 100 to 400 toward it. Both blocked: a 100 to 120 step toward the side whose
            // hit is farther.
            if (lt1 < 0 && rt1 < 0) {
                float ff = MathUtils.random(-400, 400);
                if (ff > 0 && ff < 100) {
                    ff = 100;
                } else if (ff < 0 && ff > -100) {
                    ff = -100;
                }
                mc.moveRelative(ff);
            } else if (rt1 < 0) {
                mc.moveRelative(MathUtils.random(100, 400));
            } else if (lt1 < 0) {
                mc.moveRelative(MathUtils.random(-400, -100));
            } else if (rt1 > lt1) {
                mc.moveRelative(MathUtils.random(100, 120));
            } else {
                mc.moveRelative(MathUtils.random(-120, -100));
            }
        }

        this.addScheduledAction(mc);
    }

    private void grab(GameActor hand) {
        // Takes the actor out of physics and collision; a Hero is also stunned for 10000, flagged
        // held, given grabListener and turned to the boss's facing.
        this.grabbedActor = hand;
        hand.setPhysicsEnabled(false);
        hand.setCollidable(false);
        if (hand instanceof Hero) {
            Hero h = (Hero) hand;
            h.stun(10000);
            h.setHeld(true);
            h.addListener(this.grabListener);
            h.setScaleX(this.getScaleX());
        }
    }

    /**
     * 尝试使用攻击2
     */
    private boolean tryAttack2() {
        // Fires only when the target's feet are from 10 below to 70 above the boss's (exclusive)
        // and its x is within 150; e.g. dy 40, dx -100 turns the boss left and tries attack2State.
        CharacterActor c = this.target;
        if (c == null) {
            return false;
        }
        if (!c.canReceiveHit()) {
            return false;
        }
        float y = this.target.getBottom() - this.getBottom();
        if (y > -10 && y < 70) {
            float x = this.target.getX() - this.getX();
            if (Math.abs(x) < 150) {
                // 朝向主角
                if (x > 0) {
                    this.setScaleX(1);
                } else {
                    this.setScaleX(-1);
                }
                // The 1 s cooldown is set even if setStateNoForce refuses the state.
                this.attackCooldown4 = 1;
                return this.setStateNoForce(this.attack2State);
            }
        }
        return false;
    }

    /**
     * 尝试抓取主角
     */
    private boolean tryGrab() {
        // Expects a non-null target; its only caller checks this. The offset runs from the boss's
        // y, not its bottom, to the target's feet and must be at most 125 long.
        CharacterActor c = this.target;
        if (!c.canReceiveHit()) {
            return false;
        }
        float f = (this.target.getBottom() - this.getY());
        this.scratchVector.y = f;
        float x1 = this.target.getX() - this.getX();
        this.scratchVector.x = x1;
        if (this.scratchVector.len2() > 125 * 125) {
            return false;
        }
        // Angle from straight up with values above 180 folded negative, so the 40-degree test
        // covers both sides; e.g. offset (60, 80) is 100 long and about 37 degrees off vertical,
        // so it passes.
        float angle = this.scratchVector.angleDeg(Vector2.Y);
        if (angle > 180) {
            angle -= 360;
        }
        // A 150 by 192 box on the facing side, starting 2 above the feet; the grab is skipped when
        // isAreaFree reports it free.
        Rectangle r = Rectangle.tmp;
        r.setSize(150, 192);
        if (this.getScaleX() > 0) {
            r.setX(this.getX());
        } else {
            r.setX(this.getX() - r.getWidth());
        }
        r.setY(this.getBottom() + 2);
        // 检测是否和地面冲突
        if (this.getLevelScreen().isAreaFree(r, true)) {
            return false;
        }
        // 检测角度
        if (Math.abs(angle) < 40) {
            // grab runs only after cangkulState is accepted, so a refused state leaves nothing
            // held.
            if (this.setStateNoForce(this.cangkulState)) {
                this.grab(c);
                return true;
            }
        }
        return false;
    }

    private void handleLedgeFall() {
        float fx;
        float fy;
        // On flat ground it probes head height 10 beyond the front edge, on a slope 10 above the
        // head at the centre; a solid point makes the boss droop.
        if (this.getSlopeNormal().x == 0) {
            // 平地
            if (this.getScaleX() > 0) {
                fx = this.getRight() + 10;
            } else {
                fx = this.getLeft() - 10;
            }
            fy = this.getTop();
        } else {
            fx = this.getX();
            fy = this.getTop() + 10;
        }
        if (!this.getLevelScreen().isFreeOfStatic(fx, fy, -1)) {
            this.startKick();
        }
    }

    private boolean tryGelitik() {
        // Needs a hittable target that is neither frozen nor falling and is on the side the boss
        // faces; a target at the boss's exact x passes both facing tests.
        CharacterActor c = this.target;
        if (c == null) {
            return false;
        }
        if (!c.canReceiveHit()) {
            return false;
        }
        if (this.target.isFrozen()) {
            return false;
        }
        if (this.target.isFalling()) {
            return false;
        }
        // 朝向主角
        float x = this.target.getX() - this.getX();
        if (x > 0 && this.getScaleX() < 0) {
            return false;
        }
        if (x < 0 && this.getScaleX() > 0) {
            return false;
        }
        // A 192 by 128 box ahead, 10 above the feet; if it is entirely free the move is rejected.
        Rectangle r = Rectangle.tmp;
        r.setSize(192, 128);
        if (this.getScaleX() > 0) {
            r.x = this.getX();
        } else {
            r.x = this.getX() - r.width;
        }
        r.y = this.getBottom() + 10;
        // 检测正前方是否为平地
        if (this.getLevelScreen().isAreaFree(r, true)) {
            return false;
        }
        // Feet within 2 units, 10 < |dx| < 150, and sweepTo between points 32 above both sets of
        // feet returning true; e.g. dx 80 on the same floor qualifies, dx 5 does not.
        if (Math.abs(this.target.getBottom() - this.getBottom()) < 2) {
            if (Math.abs(x) < 150) {
                if (Math.abs(x) > 10) {
                    if (this.getLevelScreen().sweepTo(this.getX(), this.getBottom() + 32, this.target.getX(),
                            this.target.getBottom() + 32, 32, 160, -1)) {
                        this.setMoveDirection(0);
                        this.setVelocityY(0);
                        // 朝向主角
                        if (x > 0) {
                            this.setScaleX(1);
                        } else {
                            this.setScaleX(-1);
                        }
                        this.attackCooldown4 = 1;
                        return this.setStateNoForce(this.gelitikState);
                    }
                }
            }
        }
        return false;
    }

    private void checkEdge() {
        float fx;
        // While drooping, the boss stands only when the point 6 beyond its front edge and 32 above
        // its head is free and so is the matching point behind.
        if (this.getScaleX() > 0) {
            fx = this.getRight() + 6;
        } else {
            fx = this.getLeft() - 6;
        }
        float fy = this.getTop() + 32;
        if (!this.getLevelScreen().isFreeOfStatic(fx, fy, -1)) {
        } else {
            if (this.getScaleX() > 0) {
                fx = this.getLeft() - 6;
            } else {
                fx = this.getRight() + 6;
            }
            if (!this.getLevelScreen().isFreeOfStatic(fx, fy, -1)) {
            } else {
                this.stand();
            }
        }
    }

    private void stand() {
        // Reverse of startKick: restores the 140-high body with the bottom kept in place and
        // skeleton offset 5, then re-enters runState keeping the track time.
        this.droop = false;

        float y = this.getBottom();
        this.setBodySize(35, 140, 45);
        this.setY(y + this.getHeight() / 2);
        this.animation.setY(5);
        this.animation.act(0);
        if (this.state == this.runState) {
            float p = this.moveTrack.getTrackTime();
            this.setState(this.runState, true);
            this.moveTrack.setTrackTime(p);
        }
    }

    private boolean isDroop() {
        return this.droop;
    }

    private void startGelitik() {
        // Called when the gelitik timeout finds the boss still in gelitikState.
        this.setState(this.kickState, true);
    }

    private boolean canMoveToward(float dx) {
        // Casts a 192-long ray 32 above the feet toward the sign of dx; a non-positive result
        // counts as clear. Returns false without a level screen.
        if (this.getLevelScreen() == null) {
            return false;
        }
        float dist;
        if (dx > 0) {
            dist = this.getLevelScreen().castRay(this.getX(), this.getBottom() + 32, 1, 0, 32, 192);
        } else {
            dist = this.getLevelScreen().castRay(this.getX(), this.getBottom() + 32, -1, 0, 32, 192);
        }
        return !(dist > 0);
    }

    private static void emptyCallbackA() {
    }

    @Override
    public void onSpecialEvent(GameActor plr, int type) {
        super.onSpecialEvent(plr, type);
        // The target starting an attack during gelitikState ends it through startGelitikAction
        // before the kick timeout.
        if (type == CharacterActor.EVENT_ATTACK_START) {
            if (state == gelitikState) {
                this.startGelitikAction();
            }
        }
    }

    @Override
    public void resetTarget() {
        // When isOnGround() is true the boss dives into patrol; otherwise it stops, and a boss
        // running at target speed re-enters runState so its listener switches to walking at 100.
        super.resetTarget();
        if (this.isOnGround()) {
            this.setState(this.divePatrolState, true);
        } else {
            this.setMoveDirection(0);
            if (this.state == this.runState) {
                if (!this.isWeak()) {
                    this.setState(this.runState, true);
                }
            }
        }
    }

    @Override
    protected void onAttackStart() {
        super.onAttackStart();
        // Pending wander steps are dropped once a target appears.
        this.clearScheduledActions();
        if (this.isOnGround()) {
            this.setStateNoForce(this.diveChaseState);
        } else {
            this.tryAttack2();
            if (this.canMoveToward(this.target.getX() - this.getX())) {
                if (this.target.getX() > this.getX()) {
                    this.facingDirection = 1;
                } else {
                    this.facingDirection = -1;
                }
                if (this.state == this.runState) {
                    // A walking boss re-enters runState so its listener now picks running at 200.
                    if (this.isWeak()) {
                        this.setState(this.runState, true);
                    }
                }
            }
        }
    }

    @Override
    protected void fireAttackedEvent() {
        super.fireAttackedEvent();
        // Being hit during gelitikState ends it the same way as the target attacking.
        if (this.state == this.gelitikState) {
            this.startGelitikAction();
        }
    }

    private boolean isWeak() {
        // Below 110 only after runState's no-target walk sets maxSpeed to 100.
        return this.maxSpeed < 110;
    }

    @Override
    public boolean tryCounterAttack(GameActor actor, float vx, float vy) {
        // 检查有没有被唤醒
        if (!this.isAwake() && this.target != null) {
            this.setStateNoForce(this.gelitikState);
            return false;
        }
        return super.tryCounterAttack(actor, vx, vy);
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        this.playSound("enemy5_show");
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        Actor c = this.target;
        if (c != null) {
            // Facing is resampled at most once a second, so a target that crosses over is followed
            // after up to 1 s.
            this.facingTimer -= delta;
            if (this.facingTimer < 0) {
                this.facingTimer = 1;
                if (c.getX() > this.getX()) {
                    this.facingDirection = 1;
                } else {
                    this.facingDirection = -1;
                }
            }
            if (this.state == this.runState || this.state == this.idleState) {
                this.setMoveDirection(this.facingDirection);
                this.attackCooldown4 -= delta;
                if (this.attackCooldown4 < 0) {
                    this.attackCooldown4 = 0.1F;
                    // A coin flip chooses which move is tried first; the other is the fallback in
                    // the same poll.
                    if (MathUtils.randomBoolean(0.5F)) {
                        if (!this.tryGelitik()) {
                            this.tryAttack2();
                        }
                    } else {
                        if (!this.tryAttack2()) {
                            this.tryGelitik();
                        }
                    }
                }
            }
            // 拿抓取物体
            if (this.hasRangedAttack) {
                this.grabCooldown -= delta;
                if (this.grabCooldown < 0) {
                    this.grabCooldown = 0.1F;
                    if (this.tryGrab()) {
                        this.grabCooldown = 3;
                    }
                }
            }
        } else {
            // Without a target, an idle boss with no pending action gets a new random move, and a
            // running boss on the ground stops when hasGroundAhead() is true.
            if (!this.hasScheduledActions()) {
                if (this.state == this.idleState) {
                    if (this.getLevelScreen() != null) {
                        this.startRandomMove();
                    }
                }
            }
            if (this.state == this.runState) {
                if (this.isOnGround()) {
                    if (this.hasGroundAhead()) {
                        this.clearScheduledActions();
                        this.setMoveDirection(0);
                    }
                }
            }
        }
        // 边缘检测
        this.edgeCheckCooldown -= delta;
        if (this.edgeCheckCooldown < 0) {
            this.edgeCheckCooldown = 0.1F;
            // Only run and idle check posture: standing checks for low overhead, droop checks for
            // room to stand.
            if (this.state == this.runState || this.state == this.idleState) {
                if (!this.isDroop()) {
                    this.handleLedgeFall();
                } else {
                    this.checkEdge();
                }
            }
        }
        if (this.grabbedActor != null) {
            if (this.state == this.cangkulState) {
                // Hand bone rotation minus 90, wrapped into [-180, 180]; e.g. 300 gives 210, then
                // -150. At a bone rotation of 90 the offset is (0, 50), placing the actor 50 above
                // the hand's world position.
                float ro = this.handBone.getRotation() - 90;
                if (ro < -180) {
                    ro += 360;
                }
                if (ro > 180) {
                    ro -= 360;
                }
                this.scratchVector.set(0, 50);
                this.scratchVector.rotateDeg(ro);
                this.grabbedActor.setRotation(ro);
                this.grabbedActor.setOrigin(0, 0);
                this.grabbedActor.setX(this.handBone.getWorldX() + this.scratchVector.x);
                this.grabbedActor.setY(this.handBone.getWorldY() + this.scratchVector.y);
            }
        }
    }

    @Override
    protected void updateTilt() {
        super.updateTilt();
        // Any state other than run or idle cancels pending scheduled moves.
        if (this.state != this.runState && this.state != this.idleState) {
            this.clearScheduledActions();
        }
    }

    @Override
    public void onWallHit(Array modifiedActors) {
        // Drops the target and halts motion and pending moves before facingDirection is reversed.
        super.onWallHit(modifiedActors);
        this.resetTarget();
        this.clearScheduledActions();
        this.setVelocityY(0);
        this.setMoveDirection(0);
        this.facingDirection = -this.facingDirection;
    }

    @Override
    protected void onGrabbed(CatchArea area) {
        super.onGrabbed(area);
        // After the base handling, a boss for which isOnGround() is true goes to divePatrolState.
        if (this.isOnGround()) {
            this.setState(this.divePatrolState, true);
        }
    }

    @Override
    public int getKind() {
        return 5;
    }

    @Override
    public void turnAround() {
        // After turning, replaces pending moves with a single 64-unit step toward the new facing.
        super.turnAround();
        this.clearScheduledActions();
        MoveController mc = new MoveController(() -> emptyCallbackB());
        if (this.getScaleX() > 0) {
            mc.moveRelative(64);
        } else {
            mc.moveRelative(-64);
        }
        this.addScheduledAction(mc);
    }

    public void startGelitikAction() {
        // Forces idleState to leave gelitik and cancels the pending kick tween registered as 445.
        this.setState(this.idleState, true);
        this.scheduler.requestCancel(445);
    }
}
