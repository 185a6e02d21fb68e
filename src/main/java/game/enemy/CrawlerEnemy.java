/*
 * A ground enemy driven by a Spine skeleton and a set of animation states. The constructor binds
 * each state's enter listener to a clip, and updateBehavior advances per-frame timers that turn it
 * toward its target, try a rushing crawl, or wander when there is no target. Its collision body
 * switches between three heights through applyStance, and isDrooping reads that height to pick the
 * droop clips and to limit state changes in canChangeState. Wall hits, attacks and stamina loss
 * end or interrupt moves, and buildBodyParts prepares the loose pieces returned by getBodyParts.
 */
package game.enemy;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SkullEnemy;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class CrawlerEnemy extends BaseEnemy {
    protected float ledgeOffset;
    /**
     * Both ids are taken from IdGenerator once, when the class is initialised; DEATH_STATE is
     * posted as an event in onStaminaDepleted.
     */
    public static final int DEATH_STATE = IdGenerator.nextId();
    public static final int SPAWN_STATE = IdGenerator.nextId();
    /**
     * The three timers start at 0, so their first countdown in updateBehavior goes below zero on
     * the first update and fires at once.
     */
    private float facePlayerTimer;
    private float lungeTimer;
    private float crawlTurnTimer;
    private AnimState crawlState = new AnimState("crawl");
    private Array bodyParts = new Array();
    /**
     * maxSpeed holds walkSpeed except while crawlState is active, whose enter and exit listeners
     * swap it to rushSpeed and back.
     */
    private float walkSpeed = 175.0f;
    private float rushSpeed = 500.0f;
    private float throwTimer;
    private SkullEnemy head;

    public CrawlerEnemy(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        setBodySize(35.0f, 140.0f, 45.0f);
        setTransform(false);
        // The body starts at full height 140, the same size applyStance(false, 0) restores, so
        // isDrooping is false at spawn.
        this.maxSpeed = this.walkSpeed;
        this.ledgeOffset = 500.0f;
        this.damageScale = 0.6f;
        SpineMeshActor spineMeshActor = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/skeleton_2.skel"));
        this.animation = spineMeshActor;
        spineMeshActor.setY(12.0f);
        addActor(this.animation);
        this.dizzyAttach = this.animation.findBone("bone5");
        // Idle and run are given a transition to crawlState, which is where tryStartCrawl moves
        // from.
        this.idleState.addTransition(this.crawlState);
        this.runState.addTransition(this.crawlState);
        this.animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("step")) {
                    // Each "step" event in the skeleton's clips posts EVENT_FELL_OFF, as the crawl
                    // timer in updateBehavior also does.
                    CrawlerEnemy.this.postEvent(CharacterActor.EVENT_FELL_OFF);
                }
            }
        });
        this.idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                String animName = CrawlerEnemy.this.isDrooping() ? "idle_droop" : "idle";
                CrawlerEnemy.this.animation.setAnimation(animName, true, 1.0f);
            }
        });
        this.runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                String animName = CrawlerEnemy.this.isDrooping() ? "walk_droop" : "walk";
                CrawlerEnemy.this.animation.setAnimation(animName, true, 1.0f);
            }
        });
        this.attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                CrawlerEnemy.this.stopMoving();
                String animName = CrawlerEnemy.this.isDrooping() ? "attack_droop" : "attack";
                // Entering attack from the state with id 1 plays "attack2", and getChaseSpeed
                // returns 600 while that clip runs.
                if (prevStateId == 1) {
                    animName = "attack2";
                }
                CrawlerEnemy.this.animation.setAnimationWithListener(animName, false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        CrawlerEnemy.this.setState(CrawlerEnemy.this.idleState, true);
                    }
                });
            }
        });
        this.laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                CrawlerEnemy.this.playSound("enemy14_laugh");
                CrawlerEnemy.this.animation.setAnimationWithListener("laugh", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        CrawlerEnemy.this.setState(CrawlerEnemy.this.idleState, true);
                    }
                });
            }
        });
        this.attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                String animName = CrawlerEnemy.this.isDrooping() ? "attacked" : "attacked";
                CrawlerEnemy.this.animation.setAnimation(animName, false, 1.0f);
            }
        });
        this.jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                CrawlerEnemy.this.animation.setAnimation("jump", false, 1.0f);
            }
        });
        this.landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                CrawlerEnemy.this.animation.setAnimationWithListener("landing", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        CrawlerEnemy.this.setState(CrawlerEnemy.this.idleState, true);
                    }
                });
            }
        });
        this.crawlState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                // Stance 2 shrinks the body to height 70 with the bottom kept in place, so the
                // lower crawl fits.
                CrawlerEnemy.this.applyStance(true, 2);
                SoundManager.getInstance().play("enemy14_attack");
                CrawlerEnemy.this.maxSpeed = CrawlerEnemy.this.rushSpeed;
                CrawlerEnemy.this.animation.setAnimation("crawl", true, 2.0f);
            }
        });
        this.crawlState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                CrawlerEnemy.this.maxSpeed = CrawlerEnemy.this.walkSpeed;
                // Leaving the crawl sets stance 1 (height 100), not full height, so the enemy
                // stays drooping until updateBehavior finds room above it.
                CrawlerEnemy.this.applyStance(true, 1);
            }
        });
        this.dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                // Vertical velocity and move direction are zeroed so the dizzy clip plays in
                // place.
                CrawlerEnemy.this.setVelocityY(0.0f);
                CrawlerEnemy.this.setMoveDirection(0.0f);
                CrawlerEnemy.this.animation.setAnimation("dizzy", true, 1.0f);
            }
        });
        this.throwTimer = 2.0f;
        Hitbox hb = new Hitbox();
        hb.setActive(true);
        hb.setSize(60.0f, 80.0f);
        hb.setOffset(30.0f, 30.0f);
        addChild(hb);
        // The head is created before buildBodyParts runs, because that method adds its own head
        // piece only when getHead() is null.
        if (hasSpawnTag(1)) {
            this.head = new SkullEnemy();
        }
        buildBodyParts();
    }

    /**
     * A crawl starts only when the target is within a level-based horizontal range, on the side
     * the enemy faces (sign of scaleX), and with its bottom between 70 below and 32 above this
     * enemy's bottom.
     */
    private void tryStartCrawl() {
        float detectRange;
        if (this.target == null) {
            return;
        }
        float diffX = this.target.getX() - getX();
        // Level 1 gives 350, level 2 gives 380, level 3 or more gives 420, and levels under 1 fall
        // to 320; at level 2, a target 400 to the right is out of range.
        if (getLevel() == 1) {
            detectRange = 350.0f;
        } else if (getLevel() == 2) {
            detectRange = 380.0f;
        } else {
            detectRange = getLevel() >= 3 ? 420.0f : 320.0f;
        }
        if (Math.abs(diffX) > detectRange) {
            return;
        }
        if (diffX > 0.0f && getScaleX() < 0.0f) {
            return;
        }
        if (diffX < 0.0f && getScaleX() > 0.0f) {
            return;
        }
        float diffY = this.target.getBottom() - getBottom();
        if (diffY > 32.0f) {
            return;
        }
        if (diffY < -70.0f) {
            return;
        }
        setStateNoForce(this.crawlState);
        // Every attempt that passes the checks schedules endCrawlAttack two seconds later, and
        // that call does nothing unless the enemy is still crawling then, so a crawl already ended
        // by a wall hit is left alone.
        scheduler.addOneShot(2.0f, new Runnable() {
            @Override
            public void run() {
                CrawlerEnemy.this.endCrawlAttack();
            }
        });
    }

    private void buildBodyParts() {
        // Indices 0 and 1 are the body and lower arm, and 2 and 3 are upper legs spread by a
        // random x in [-30, 30], giving four pieces plus an optional head.
        for (int i = 0; i < 4; i++) {
            GameActor part = new GameActor();
            part.setTransform(true);
            part.setFriction(0.6f);
            part.setCollidable(false);
            Actor art = null;
            if (i == 0) {
                art = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy14/body");
            } else if (i == 1) {
                art = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy14/arm_lower");
            } else {
                art = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy14/leg_upper");
                part.setX(MathUtils.random(-30, 30));
            }
            // Centering the art on the part's origin makes the part's position and rotation act
            // about the image centre.
            art.setPosition(-(art.getWidth() / 2.0f), -(art.getHeight() / 2.0f));
            part.addActor(art);
            this.bodyParts.add(part);
        }
        if (getHead() == null) {
            GameActor part2 = new GameActor();
            part2.setTransform(true);
            part2.setFriction(0.6f);
            part2.setCollidable(false);
            Actor art2 = ImageFactory.atlasImage(Atlases.levelAtlas, "enemy14/head");
            art2.setPosition(-(art2.getWidth() / 2.0f), -(art2.getHeight() / 2.0f));
            part2.addActor(art2);
            part2.setY(40.0f);
            this.bodyParts.add(part2);
        }
    }

    /**
     * Despite its name, this schedules a relative walk of 100 to 400 units with a MoveController;
     * it does nothing while an earlier scheduled action is still present.
     */
    private void launchProjectile() {
        if (hasScheduledActions()) {
            return;
        }
        MoveController move = new MoveController(new MoveController.CompletionListener() {
            @Override
            public void onComplete() {
            }
        });
        // Rays are cast 96 above the bottom, up to 200 units each way, and a negative result is
        // treated as the full 200. Example: left 50 and right 200 make it go right; 150 and 180
        // leave the side to randomDir.
        float leftDist = getWorld().castRay(getX(), getBottom() + 96.0f, -1.0f, 0.0f, 32.0f, 200.0f);
        float rightDist = getWorld().castRay(getX(), getBottom() + 96.0f, 1.0f, 0.0f, 32.0f, 200.0f);
        if (leftDist < 0.0f) {
            leftDist = 200.0f;
        }
        if (rightDist < 0.0f) {
            rightDist = 200.0f;
        }
        boolean randomDir = MathUtils.randomBoolean();
        // Head toward the open side; pick randomly when neither side is clearly blocked.
        boolean goRight = false;
        if (leftDist < 100.0f && rightDist > 100.0f) {
            goRight = true;
        } else if (leftDist > 100.0f && rightDist < 100.0f) {
            goRight = false;
        } else if (!randomDir) {
            goRight = true;
        }
        float dist = MathUtils.random(100, 400);
        if (goRight) {
            move.moveRelative(dist);
        } else {
            move.moveRelative(-dist);
        }
        addScheduledAction(move);
    }

    /**
     * Heights 100 and 70 from stances 1 and 2 count as drooping, and the full 140 does not.
     */
    private boolean isDrooping() {
        return getHeight() < 110.0f;
    }

    private void endCrawlAttack() {
        if (this.state == this.crawlState) {
            setState(this.idleState, true);
        }
    }

    private void applyStance(boolean walking, int stance) {
        // The bottom is read before the resize, then Y is set to bottom plus half the new height,
        // so the feet stay put. Example: bottom 0 with stance 2 gives Y 35.
        float groundY = getBottom();
        if (walking) {
            if (stance == 1) {
                setBodySize(35.0f, 100.0f, 45.0f);
                this.animation.setY(32.0f);
            } else if (stance == 2) {
                setBodySize(35.0f, 70.0f, 45.0f);
                this.animation.setY(47.0f);
            }
        } else {
            setBodySize(35.0f, 140.0f, 45.0f);
            this.animation.setY(12.0f);
        }
        setY(groundY + (getHeight() / 2.0f));
    }

    /**
     * Clearing the scheduled actions cancels any walk from launchProjectile, so it cannot override
     * the stop.
     */
    private void stopMoving() {
        if (hasScheduledActions()) {
            clearScheduledActions();
        }
        setMoveDirection(0.0f);
        setVelocityY(0.0f);
    }

    @Override
    protected void onAttackStart() {
        super.onAttackStart();
        if (hasScheduledActions()) {
            clearScheduledActions();
        }
    }

    @Override
    public void onAttackHit(GameActor attacker, int level) {
        // While crawling, every hit is passed to the base class as level 1.
        if (this.state == this.crawlState) {
            level = 1;
        }
        super.onAttackHit(attacker, level);
    }

    @Override
    protected void onStaminaDepleted() {
        // DEATH_STATE is posted before the base handling and destroy(), so listeners receive it
        // while the actor still exists.
        postEvent(DEATH_STATE);
        super.onStaminaDepleted();
        playSound("enemy14_die");
        destroy();
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        playSound("enemy14_show");
    }

    @Override
    protected boolean canChangeState(AnimState from, AnimState to) {
        // The base rule applies outside the world, at full height, or while crawling; a drooping
        // enemy otherwise accepts only the six states listed below, so jump, laugh and dizzy are
        // refused.
        if (getWorld() == null || !isDrooping() || this.state == this.crawlState) {
            return super.canChangeState(from, to);
        }
        if (to == this.attackState) {
            return true;
        }
        if (to == this.idleState) {
            return true;
        }
        if (to == this.runState) {
            return true;
        }
        if (to == this.attackedState) {
            return true;
        }
        if (to == this.landingState) {
            return true;
        }
        return to == this.crawlState;
    }

    @Override
    protected void updateBehavior(float dt) {
        super.updateBehavior(dt);
        // With a target, timers only run in run or idle; without one, the enemy wanders from idle
        // instead.
        if (this.target != null) {
            if (this.state == this.runState || this.state == this.idleState) {
                this.facePlayerTimer -= dt;
                if (this.facePlayerTimer < 0.0f) {
                    // Facing is rechecked every second, or every 0.3 seconds from level 5, by
                    // setting move direction toward the target's x.
                    this.facePlayerTimer = 1.0f;
                    if (getLevel() >= 5) {
                        this.facePlayerTimer = 0.3f;
                    }
                    if (this.target.getX() > getX()) {
                        setMoveDirection(1.0f);
                    } else {
                        setMoveDirection(-1.0f);
                    }
                }
                this.lungeTimer -= dt;
                if (this.lungeTimer < 0.0f) {
                    // The 1.0–1.3 second default holds for levels under 1, and higher levels try
                    // crawls more often, down to 0.1–0.3 seconds at level 5 and above.
                    this.lungeTimer = MathUtils.random(1.0f, 1.3f);
                    if (getLevel() == 1) {
                        this.lungeTimer = MathUtils.random(0.7f, 1.0f);
                    } else if (getLevel() == 2) {
                        this.lungeTimer = MathUtils.random(0.5f, 0.7f);
                    } else if (getLevel() == 3) {
                        this.lungeTimer = MathUtils.random(0.3f, 0.5f);
                    } else if (getLevel() == 4) {
                        this.lungeTimer = MathUtils.random(0.3f, 0.5f);
                    } else if (getLevel() >= 5) {
                        this.lungeTimer = MathUtils.random(0.1f, 0.3f);
                    }
                    tryStartCrawl();
                }
            }
        } else {
            // throwTimer is reset to 2–3 seconds each time it runs out, so it stays positive and
            // the wander keeps repeating while idle.
            if (this.throwTimer > 0.0f && this.state == this.idleState) {
                this.throwTimer -= dt;
                if (this.throwTimer < 0.0f) {
                    this.throwTimer = MathUtils.random(2.0f, 3.0f);
                    launchProjectile();
                }
            }
            // A walking enemy with stopAtEdge set at an edge (hasGroundAhead() is true over a gap) has
            // its scheduled moves cleared and its horizontal velocity zeroed.
            if (this.state == this.runState && this.turnAtEdges && hasGroundAhead()) {
                clearScheduledActions();
                setMoveDirection(0.0f);
            }
        }
        if (this.state == this.crawlState) {
            // During a crawl the move direction follows the facing rather than the target, so the
            // rush keeps a straight line.
            if (getScaleX() > 0.0f) {
                setMoveDirection(1.0f);
            } else {
                setMoveDirection(-1.0f);
            }
            this.crawlTurnTimer -= dt;
            if (this.crawlTurnTimer < 0.0f) {
                // A new interval of 0.01 to 0.1 seconds makes the crawl post EVENT_FELL_OFF many
                // times a second.
                this.crawlTurnTimer = MathUtils.random(0.01f, 0.1f);
                postEvent(CharacterActor.EVENT_FELL_OFF);
            }
        }
        // A drooping enemy that is idle or walking, with free space just past both sides 40 units
        // above its top, goes back to full height (140). Re-entering the same state makes the
        // enter listener pick the non-droop clip again.
        if (isDrooping() && ((this.state == this.idleState || this.state == this.runState) && getWorld().isFreeOfStatic(getLeft() - 2.0f, getTop() + 40.0f, -1) && getWorld().isFreeOfStatic(getRight() + 2.0f, getTop() + 40.0f, -1))) {
            applyStance(false, 0);
            setState(this.state, true);
        }
    }

    @Override
    protected boolean isFacingAway() {
        // A crawling enemy never reports facing away, whatever the base class decides.
        if (this.state == this.crawlState) {
            return false;
        }
        return super.isFacingAway();
    }

    @Override
    public void onAttacked(Array attackers) {
        // Scheduled walks and velocity are cleared before the base class reacts to the attack.
        stopMoving();
        super.onAttacked(attackers);
    }

    @Override
    public void onWallHit(Array attackers) {
        // A crawl that hits a wall ends in idle, so the run branch below does not apply once that
        // change takes effect.
        if (this.state == this.crawlState) {
            setState(this.idleState, true);
        }
        if (this.state == this.runState) {
            if (getScaleX() > 0.0f) {
                // When the tiles 32 past the front edge at 32 and 96 above the bottom are both
                // solid, the enemy drops to stance 1 and re-enters run so the droop walk clip is
                // chosen, and it keeps walking.
                if (!getWorld().isFreeOfStatic(getRight() + 32.0f, getBottom() + 32.0f, -1) && !getWorld().isFreeOfStatic(getRight() + 32.0f, getBottom() + 64.0f + 32.0f, -1)) {
                    applyStance(true, 1);
                    setState(this.state, true);
                    return;
                }
            } else if (!getWorld().isFreeOfStatic(getLeft() - 32.0f, getBottom() + 32.0f, -1) && !getWorld().isFreeOfStatic(getLeft() - 32.0f, getBottom() + 64.0f + 32.0f, -1)) {
                applyStance(true, 1);
                setState(this.state, true);
                return;
            }
            // Otherwise the base wall handling runs, then the enemy goes idle and stops.
            super.onWallHit(attackers);
            setState(this.idleState, true);
            stopMoving();
        }
    }

    @Override
    protected float getChaseSpeed() {
        if (this.animation.getCurrentAnimationName().equals("attack2")) {
            return 600.0f;
        }
        return super.getChaseSpeed();
    }

    @Override
    public int getKind() {
        // The same number 14 appears in this enemy's sound and atlas names.
        return 14;
    }

    public Array getBodyParts() {
        // The live list is returned, so callers share the pieces built in buildBodyParts.
        return this.bodyParts;
    }

    public SkullEnemy getHead() {
        return this.head;
    }
}
