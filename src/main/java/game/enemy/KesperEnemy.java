/*
 * A flying enemy, with gravity off and no solidity, that moves between patrol, follow, attack and
 * recalled animation states. While it patrols, scanTargets runs once a second. It either hovers
 * above idle BaseEnemy actors that are in throwing range or chases the Hero with a PathFollower. A
 * throw cooldown creates a charge fire effect that follows the actor; once that burns out,
 * findNearestPrey runs every half second and may enter the attack state, whose "throw" animation
 * event launches a FireEffect2. recallTo moves it toward the hero, then fades it out and destroys
 * it.
 */
package game.enemy;

import app.ai.Behavior;
import app.ai.PathFollower;
import app.ai.WanderBehavior;

import app.collision.GameActor;

import app.game4.AssetFiles;
import app.game4.Atlases;

import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import game.level.FireEffect2;
import game.level.FireEffectActor;
import game.level.LevelScreen;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

/**
 * 飞行敌人，在目标上方巡逻并投掷炮弹。
 */
public class KesperEnemy extends CharacterActor {
    protected float speed;

    /**
     * One state object per behaviour; update reads the current state by identity to decide whether
     * to scan for targets or to check recall distance.
     */
    private final AnimState followState;
    private final AnimState patrolState;
    private final AnimState attackState;
    private final AnimState recalledState;

    /**
     * Reused by every scan: cleared at the start of scanTargets, then filled with the idle, living
     * enemies that pass isTargetInRange.
     */
    private final Array targets = new Array();
    /**
     * Scratch vector shared by isTargetInRange and findNearestPrey; each call overwrites it, so it
     * holds nothing between calls.
     */
    private Vector2 toTarget = new Vector2();
    /**
     * Set by startAttack, read by the attack enter listener to pick a facing, then scaled to
     * length 700 in throwCharge as the projectile velocity.
     */
    private final Vector2 throwDirection = new Vector2();
    /**
     * Reference direction (straight down) for the angle tests in isTargetInRange and isInFront.
     */
    private final Vector2 downVector = new Vector2(0, -1);
    /**
     * Seconds until the next patrol scan; the first scan waits 2 seconds, and later scans wait 1.
     */
    private float patrolTimer = 2f;
    /**
     * Counts down in update; the frame it crosses zero a charge effect is created, and throwCharge
     * sets it back to 3.
     */
    private float throwCooldown;
    /**
     * Non-null means a throw is charged; throwCharge does nothing without it, so every throw
     * consumes exactly one charge.
     */
    private FireEffectActor chargeEffect;
    /**
     * Starts at 0, so the first prey search runs on the first update after the charge burns out;
     * after that, searches run every 0.5 seconds.
     */
    private float chargeTimer;
    /**
     * Makes sure the recall fade and the destroy are scheduled only once.
     */
    private boolean fadingOut;

    public KesperEnemy() {
        setGravityScale(0);
        setSolid(false);

        followState = new AnimState("follow");
        patrolState = new AnimState("patrol");
        attackState = new AnimState("attack");
        recalledState = new AnimState("recalled");

        // Patrol and follow can switch to each other or to attack; attack and recalled declare no
        // transitions, so leaving them uses the forced setState.
        patrolState.addTransition(followState);
        patrolState.addTransition(attackState);
        followState.addTransition(patrolState);
        followState.addTransition(attackState);

        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/kesper.skel"));
        addActor(animation);

        // The projectile is launched at the animation's "throw" event, not when the attack state
        // is entered.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("throw")) {
                    throwCharge();
                }
            }
        });

        patrolState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int currentStateId) {
                animation.setAnimation("idle", true, 1f);
                // The check keeps re-entry into patrol from stacking a second WanderBehavior; the
                // wander home starts at the current position.
                if (!hasEffect(WanderBehavior.class)) {
                    WanderBehavior wanderBehavior = new WanderBehavior(400, 120);
                    addEffect(wanderBehavior);
                    wanderBehavior.setHome(getX(), getY());
                }
            }
        });

        patrolState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Wandering is dropped on leaving patrol so it does not keep steering during
                // follow, attack or recall.
                removeEffect(WanderBehavior.class);
            }
        });

        followState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int currentStateId) {
                animation.setAnimation("idle", true, 1f);
            }
        });

        followState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Removes the PathFollower that pounceOn or recallTo added.
                removeEffect(PathFollower.class);
            }
        });

        recalledState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int currentStateId) {
                animation.setAnimation("idle", true, 1f);
            }
        });

        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int currentStateId) {
                // Faces the stored throw direction; a zero x component faces left.
                if (throwDirection.x > 0) {
                    setScaleX(1);
                } else {
                    setScaleX(-1);
                }
                animation.setAnimationWithListener("throw", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        // Forced, because the attack state declares no transition back to patrol.
                        setState(patrolState, true);
                    }
                });
            }
        });

        speed = 0;
        // The first charge appears one second after construction.
        throwCooldown = 1f;
    }

    /**
     * The offset is captured once, so the projectile aims at where the target was when the attack
     * began, not where it is at the throw event.
     */
    private void startAttack(GameActor target) {
        throwDirection.x = target.getX() - getX();
        throwDirection.y = target.getY() - getY();
        this.setStateNoForce(attackState);
    }

    /**
     * 确定目标是否在投掷范围内：距离 600 以内，与正下方的夹角不超过 100 度，且视线可达。
     */
    private boolean isTargetInRange(GameActor target) {
        toTarget.x = target.getX() - getX();
        toTarget.y = target.getY() - getY();
        // 360000 is 600 squared, so the squared length is compared without a square root; a target
        // at (300, -500) gives 340000 and passes.
        float l = toTarget.len2();
        if (l > 360000) {
            return false;
        }
        // The angle to straight down is shifted into (-180, 180]; a target straight sideways is 90
        // degrees off and passes, and one straight above (180) fails the 100-degree limit.
        float angle = toTarget.angleDeg(downVector);
        if (angle > 180) {
            angle -= 360;
        }
        if (Math.abs(angle) > 100) {
            return false;
        }
        // The reach query runs only after the cheaper distance and angle tests have passed.
        if (!getWorld().canReach(this, target, 20, 600)) {
            return false;
        }
        return true;
    }

    /**
     * 在可攻击的敌人中找出最近的一个并发起攻击。
     */
    private void findNearestPrey() {
        // The world is absent before the actor is added and after it is removed.
        if (getWorld() == null) {
            return;
        }
        GameActor nearestActor = null;
        float dx, dy;
        float nearestDis = Float.MAX_VALUE;
        Array actors = getWorld().getActors();
        for (int i = 0; i < actors.size; i++) {
            GameActor actor = (GameActor) actors.get(i);
            if (!(actor instanceof BaseEnemy)) {
                continue;
            }
            BaseEnemy enemy = (BaseEnemy) actor;
            // Only living, idle enemies that accept a hit from this actor count; unlike
            // scanTargets, this also checks canTakeHit.
            if (enemy.isDead() || !enemy.isIdleState() || !enemy.canTakeHit(this)) {
                continue;
            }
            dx = actor.getX() - getX();
            dy = actor.getY() - getY();
            toTarget.x = dx;
            toTarget.y = dy;
            if (toTarget.len2() >= 360000) {
                continue;
            }
            // isInFront allows 127 degrees from straight down, wider than the 100 used when
            // choosing patrol targets.
            if (!isInFront(toTarget)) {
                continue;
            }
            if (!getWorld().canReach(this, actor, 20, 600)) {
                continue;
            }
            // The first candidate always wins because of the null check; on equal distances the
            // earlier actor in world order is kept.
            float valueToCompare = dx * dx + dy * dy;
            if (nearestActor == null || valueToCompare < nearestDis) {
                nearestDis = valueToCompare;
                nearestActor = actor;
            }
        }
        if (nearestActor != null) {
            // With no candidate nothing happens, and the charge stays ready for the next
            // half-second retry.
            startAttack(nearestActor);
        }

    }

    /**
     * 扫描范围内的敌人；没有时追向英雄，有时移动到它们上方。
     */
    private void scanTargets() {
        if (getWorld() == null) {
            return;
        }
        Array list = getWorld().getActors();
        targets.clear();
        GameActor hero = null;
        // If the world lists more than one Hero, the last one found is used.
        for (int i = 0; i < list.size; i++) {
            GameActor actor = (GameActor) list.get(i);
            if (actor instanceof Hero) {
                hero = actor;
                continue;
            }
            if (actor instanceof BaseEnemy) {
                BaseEnemy enemy = (BaseEnemy) actor;
                if (!enemy.isIdleState() || enemy.isDead()) {
                    continue;
                }
                if (isTargetInRange(actor)) {
                    targets.add(actor);
                }
            }
        }
        Array t = targets;
        // With no target, it chases the hero if there is one; with no hero as well, it keeps
        // patrolling unchanged.
        if (t.size == 0) {
            if (hero != null) {
                pounceOn(hero);
            }
        } else {
            moveAboveTargets(t, hero);
        }
    }

    /**
     * Vertical velocity shrinks by 3 percent on each call, so decay depends on the call count:
     * after 10 calls about 0.74 of it remains.
     */
    private void dampSpeed(float delta) {
        setVelocityY(getVelocityY() * 0.97f);
    }

    /**
     * A single target gives its left x. Several give the midpoint between the smallest left x and
     * the largest right edge: actors at x 100 (right 140) and x 300 (right 340) give 100 + 240 / 2
     * = 220.
     */
    private float centerOf(Array targets) {
        float cx;
        if (targets.size == 1) {
            cx = ((GameActor) targets.first()).getX();
        } else {
            float start = Float.MAX_VALUE, end = -Float.MAX_VALUE;
            Iterator iterator = targets.iterator();
            while (iterator.hasNext()) {
                GameActor actor = (GameActor) iterator.next();
                if (actor.getX() < start) {
                    start = actor.getX();
                }
                if (actor.getRight() > end) {
                    end = actor.getRight();
                }
            }
            cx = start + (end - start) / 2;
        }
        return cx;
    }

    /**
     * 判断方向与正下方的夹角是否小于 127 度
     */
    private boolean isInFront(Vector2 toTarget) {
        // Same normalization as isTargetInRange; exactly 127 degrees counts as not in front.
        float angle = toTarget.angleDeg(downVector);
        if (angle > 180) {
            angle -= 360;
        }
        if (Math.abs(angle) < 127) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 在目标上方待机
     */
    private void moveAboveTargets(Array targets, GameActor hero) {
        // If patrol could not be entered, no WanderBehavior exists and the method returns without
        // moving the home.
        setStateNoForce(patrolState);
        WanderBehavior wanderBehavior = (WanderBehavior) findEffect(WanderBehavior.class);
        if (wanderBehavior == null) {
            return;
        }
        float cy = 0;
        float cx = centerOf(targets);
        Iterator iterator = targets.iterator();
        while (iterator.hasNext()) {
            GameActor actor = (GameActor) iterator.next();
            // cy ends as the highest top edge among the targets.
            if (cy == 0) {
                cy = actor.getTop();
            } else {
                if (actor.getTop() > cy) {
                    cy = actor.getTop();
                }
            }
        }
        // 只有一个目标时，停在它和英雄的中间
        if (hero != null) {
            if (targets.size == 1) {
                GameActor actor = (GameActor) targets.first();
                // With a hero present and one target, the hover point is halfway between them in
                // x: a hero at 100 and a target at 500 give 300, at the taller of their two tops.
                cx = hero.getX() + (actor.getX() - hero.getX()) / 2;
                cy = Math.max(actor.getTop(), hero.getTop());
            }
        }

        // The wander home is placed 100 units above the chosen point.
        wanderBehavior.setHome(cx, cy + 100);
    }

    private void throwCharge() {
        // Consumes the charge and starts a 3-second wait before the next one.
        if (chargeEffect != null) {
            chargeEffect.destroy();
            chargeEffect = null;
            throwCooldown = 3f;
            FireEffect2 grenade = new FireEffect2();
            grenade.setTarget(this);
            // Spawned 20 units ahead of the actor in its facing direction.
            grenade.setY(getY());
            if (getScaleX() > 0) {
                grenade.setX(getX() + 20);
            } else {
                grenade.setX(getX() - 20);
            }

            getWorld().addActor(grenade);

            // setLength keeps the direction and fixes the speed: (300, -400) has length 500 and
            // becomes (420, -560).
            throwDirection.setLength(700);
            grenade.setVelocity(throwDirection);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        dampSpeed(delta);

        // If the world is missing on the crossing frame, no charge is made, and the cooldown stays
        // at or below zero until throwCharge, onRespawn or setThrowCooldown changes it.
        if (throwCooldown > 0) {
            throwCooldown -= delta;
            if (throwCooldown <= 0) {
                if (getWorld() != null) {
                    chargeEffect = new FireEffectActor();
                    getWorld().addActor(chargeEffect);
                    chargeEffect.setZIndex(getZIndex() + 1);
                }
            }
        }

        if (chargeEffect != null) {
            // The charge is kept 10 units up and 30 units ahead, mirrored with the facing.
            chargeEffect.setY(getY() + 10);
            if (getScaleX() > 0) {
                chargeEffect.setX(getX() + 30);
            } else {
                chargeEffect.setX(getX() - 30);
            }

            if (chargeEffect.isBurnedOut()) {
                chargeTimer -= delta;
                if (chargeTimer < 0) {
                    chargeTimer = 0.5f;
                    findNearestPrey();
                }
            }
        }

        // Target scanning happens only in patrol; follow returns to patrol through the path events
        // handled in onEffectEvent.
        if (state == patrolState) {
            patrolTimer -= delta;
            if (patrolTimer < 0) {
                patrolTimer = 1f;
                scanTargets();
            }
        } else if (state == recalledState) {
            PathFollower pathFollower = (PathFollower) findEffect(PathFollower.class);
            if (pathFollower != null) {
                Actor actor = pathFollower.getTarget();
                float dx = actor.getX() - getX();
                float dy = actor.getY() - getY();
                // 2500 is 50 squared; within 50 units of the recall target, a 0.3-second fade
                // starts and destroy is scheduled for when it ends.
                if (!fadingOut && dx * dx + dy * dy < 2500) {
                    fadingOut = true;
                    addAction(Actions.fadeOut(0.3f));
                    scheduler.addOneShot(0.3f, this::onFadeDone);
                }
            }
        }
    }

    private void onFadeDone() {
        destroy();
    }

    @Override
    protected void onEffectEvent(Behavior effect, int id) {
        super.onEffectEvent(effect, id);
        // Reaching the end of the path, or event id 32000, sends the actor back to patrol.
        if (effect instanceof PathFollower) {
            if (id == PathFollower.EVENT_PATH_DONE) {
                setStateNoForce(patrolState);
            }
            else if (id == 32000) {
                setStateNoForce(patrolState);
            }
        }
    }

    @Override
    public void onRespawn() {
        super.onRespawn();
        // Also clears the inherited attack cooldown.
        attackCooldown = 0;
        // A recalled actor stays recalled through a respawn; any other is forced into patrol.
        if (state != recalledState) {
            setState(patrolState, true);
        }
        // The old charge is a separate world actor, so it is destroyed here rather than left
        // behind.
        if (chargeEffect != null) {
            chargeEffect.destroy();
            chargeEffect = null;
        }
        throwCooldown = 1f;
    }

    public void pounceOn(GameActor target) {
        if (getWorld() != null) {
            // The PathFollower is added only when the switch to follow is accepted.
            if (setStateNoForce(followState)) {
                addEffect(new PathFollower((LevelScreen) getWorld(), target, 0, 100));
            }
        }
    }

    @Override
    protected boolean isAttackable() {
        // Cannot be attacked while the throw animation plays.
        if (state == attackState) {
            return false;
        }
        return super.isAttackable();
    }

    public void recallTo(GameActor hero) {
        // Forced, so the patrol or follow exit listener removes that state's effect first; the new
        // follower is then capped at speed 30.
        setState(recalledState, true);
        PathFollower pathFollower = new PathFollower((LevelScreen) getWorld(), hero, 0, 0);
        pathFollower.setMaxSpeed(30);
        addEffect(pathFollower);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The charge lives in the world on its own, so it must be destroyed when this actor is
        // removed.
        if (chargeEffect != null) {
            chargeEffect.destroy();
            chargeEffect = null;
        }
    }

    /**
     * A positive value schedules the next charge after that many seconds; zero or less stops new
     * charges until it changes.
     */
    public void setThrowCooldown(float throwCooldown) {
        this.throwCooldown = throwCooldown;
    }

}
