/*
 * A PocongEnemy variant with a mummy skeleton and two optional special attacks, enabled by spawn
 * tags 1 and 2. The roll runs pre-roll, roll and post-roll. While rolling, the Spine actor is
 * swapped for a looping four-frame sprite, the body shrinks to 100x40 and gravity is off. A
 * one-second tween, a wall hit or a landed hit ends the roll. The bandage attack plays a clip
 * whose "bandage" event launches a BandageHazard along the floor. decideAttack picks between the
 * two specials after the base logic runs, and blow, slide, fire, ice and dive are disabled.
 */
package game.enemy;

import app.collision.GameActor;
import app.game.QuicksandGround;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.screen.Animation;
import app.screen.SpriteActor;
import app.screen.TweenManager;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import game.level.BandageHazard;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class MummyEnemy extends PocongEnemy {
    private final AnimState preRollState = new AnimState("pre_roll");
    private final AnimState rollState = new AnimState("roll");
    private final AnimState postRollState = new AnimState("post_roll");
    private final AnimState bandageState = new AnimState("bandage");
    private float rollTimer;
    private Animation rollFrames;
    private SpriteActor rollSprite;
    private boolean canPreRollAttack;
    private boolean canBandageAttack;

    public MummyEnemy(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        setNormalSize();
        // The inherited animation actor is detached before the mummy skeleton replaces it.
        animation.remove();
        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/mumi.skel"));
        addActor(animation);
        ((SpineActor) animation).setEventListener(this::onAnimationEvent);
        dizzyAttach = ((SpineMeshActor) animation).findBone("bone3");
        damageScale = 0.5f;
        idleState.addTransition(preRollState);
        preRollState.addTransition(rollState);
        rollState.addTransition(postRollState);
        idleState.addTransition(bandageState);
        bandageState.addTransition(landingState);
        // Frames for the rolling ball form, looped and kept hidden until the roll starts.
        Array rollRegions = new Array<>();
        rollRegions.add(Atlases.levelAtlas.findRegion("mumi1"));
        rollRegions.add(Atlases.levelAtlas.findRegion("mumi2"));
        rollRegions.add(Atlases.levelAtlas.findRegion("mumi3"));
        rollRegions.add(Atlases.levelAtlas.findRegion("mumi4"));
        rollFrames = new Animation(rollRegions);
        rollFrames.play(true);
        rollSprite = new SpriteActor(rollFrames);
        rollSprite.setVisible(false);
        addActor(rollSprite);
        preRollState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimationWithListener("pre_roll", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setStateNoForce(rollState);
                    }
                });
            }
        });
        rollState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                enterRollMode();
                // Requesting cancellation of any pending tween under id 11234 first keeps a
                // callback from an earlier roll from cutting this one short; the new tween ends
                // the roll after 1 s only if the boss is still rolling.
                scheduler.requestCancel(11234);
                scheduler.addTween(1.0f, 11234, new TweenManager.Callback() {
                    @Override
                    public void run() {
                        if (state == rollState) {
                            setStateNoForce(postRollState);
                        }
                    }
                });
            }
        });
        rollState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                exitRollMode();
            }
        });
        postRollState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimationWithListener("post_roll", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        bandageState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimation("attack_bandage", false, 1.0f);
                // Besides the clip, the bandage attack gives a jump speed of 300 and sets
                // attackCooldown2 to 2, which holds off decideAttack's next special for that long.
                jumpSpeed = 300.0f;
                actionCooldown = 1.0f;
                attackCooldown2 = 2.0f;
            }
        });
        canBlow = false;
        canSlide = false;
        canFire = false;
        canIce = false;
        canDive = false;

        // Without either tag neither special attack is ever attempted.
        if (hasSpawnTag(1)) {
            canPreRollAttack = true;
        }
        if (hasSpawnTag(2)) {
            canBandageAttack = true;
        }
    }

    /**
     * Requires the target at least 150 units away horizontally, not frozen, and level within 10
     * units. For example, dx=200 and dy=5 tries the bandage state, while dx=100 is too close.
     */
    private boolean tryBandage() {
        float vx = target.getX() - getX();
        float vy = target.getBottom() - getBottom();
        if (Math.abs(vx) < 150.0f) {
            return false;
        }
        if (target.isFrozen()) {
            return false;
        }
        if (Math.abs(vy) < 10.0f) {
            return setStateNoForce(bandageState);
        }
        return false;
    }

    /**
     * Only needs the target's bottom within 30 units vertically.
     */
    private boolean tryPreRoll() {
        float vy = target.getBottom() - getBottom();
        if (Math.abs(vy) < 30.0f) {
            return setStateNoForce(preRollState);
        }
        return false;
    }

    /**
     * Keeps the rear edge fixed while the body shrinks. Facing right, the left edge is recorded
     * and the centre becomes left plus half the new width (left+50); facing left, the right edge
     * is kept instead.
     */
    private void enterRollMode() {
        animation.setVisible(false);
        rollSprite.setVisible(true);
        setGravityScale(0.0f);
        float left = 0.0f;
        float right = 0.0f;
        if (getScaleX() > 0.0f) {
            left = getLeft();
        } else {
            right = getRight();
        }
        setRollSize();
        if (getScaleX() > 0.0f) {
            setX(left + getWidth() / 2.0f);
        } else {
            setX(right - getWidth() / 2.0f);
        }
    }

    private void exitRollMode() {
        animation.setVisible(true);
        rollSprite.setVisible(false);
        setGravityScale(1.0f);
        float right = 0.0f;
        float left = 0.0f;
        // The edge kept is the one in the direction of travel: the right edge when moving right,
        // the left edge otherwise.
        if (getVelocity().x > 0.0f) {
            right = getRight();
        } else {
            left = getLeft();
        }
        setNormalSize();
        if (getVelocity().x > 0.0f) {
            setX(right - getWidth() / 2.0f);
        } else {
            setX(left + getWidth() / 2.0f);
        }
        // footY is raised in 4-unit steps until a free point is found, and then Y is set half a
        // height above it.
        float footY = getBottom();
        while (true) {
            if (getWorld().isFreeOfStatic(getX(), footY, -1)) {
                break;
            }
            footY += 4.0f;
        }
        setY(footY + getHeight() / 2.0f);
    }

    private void setNormalSize() {
        setBodySize(40.0f, 120.0f, 45.0f);
    }

    /**
     * Uses setSize rather than setBodySize, so only width and height change for the roll.
     */
    private void setRollSize() {
        setSize(100.0f, 40.0f);
    }

    @Override
    public void onAttackHit(GameActor actor, int value) {
        // Striking something while rolling ends the roll instead of running the base reaction.
        if (state == rollState) {
            setStateNoForce(postRollState);
        } else {
            super.onAttackHit(actor, value);
        }
    }

    @Override
    protected void onAnimationEvent(String name) {
        super.onAnimationEvent(name);
        if (name.equals("bandage")) {
            BandageHazard hazard = new BandageHazard();
            hazard.setY(getBottom() + 10.0f);
            // The hazard starts 10 above the feet and 40 units ahead, travelling at 500 in the
            // facing direction.
            if (getScaleX() > 0.0f) {
                hazard.setX(getX() + 40.0f);
                hazard.setMaxSpeed(500.0f);
            } else {
                hazard.setX(getX() - 40.0f);
                hazard.setMaxSpeed(-500.0f);
            }
            getWorld().addActor(hazard);
        }
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        if (state == rollState) {
            // Speed is reapplied every update so the roll holds 800 in the facing direction.
            setMaxSpeed(getScaleX() < 0.0f ? -800.0f : 800.0f);
        }
        if (rollTimer > 0.0f) {
            rollTimer -= delta;
        }
    }

    @Override
    public int attackTarget(GameActor target) {
        // While rolling, any CharacterActor is hit for 1 damage and pushed 600 along the roll
        // direction and 400 up. Hitting the Hero also resets lastHitTimer, which decideAttack
        // requires to be at least 2 before another special.
        if (state == rollState) {
            int result = 0;
            if (target instanceof CharacterActor) {
                CharacterActor player = (CharacterActor) target;
                if (getVelocityX() > 0.0f) {
                    result = player.attack(this, 1.0f, 600.0f, 400.0f);
                } else {
                    result = player.attack(this, 1.0f, -600.0f, 400.0f);
                }
            }
            if (target instanceof Hero) {
                lastHitTimer = 0.0f;
            }
            return result;
        } else {
            return super.attackTarget(target);
        }
    }

    @Override
    public void onWallHit(Array hits) {
        // Hitting a wall while rolling moves to the post-roll state.
        if (state == rollState) {
            setStateNoForce(postRollState);
        } else {
            super.onWallHit(hits);
        }
    }

    @Override
    public int getKind() {
        return 27;
    }

    /**
     * While falling onto quicksand, a quicksand top more than 10 but under 15 units above the feet
     * forces a hop: jump speed 380 and 200 forward. With a top at 112, feet at 100 give a gap of
     * 12 and a hop; a gap of 8 or 20 does nothing.
     */
    @Override
    public void onContact(GameActor actor) {
        super.onContact(actor);
        if (isDead()) {
            return;
        }
        if (!(actor instanceof QuicksandGround)) {
            return;
        }
        if (getVelocityY() >= 0.0f) {
            return;
        }
        float footY = getBottom();
        float groundTop = actor.getTop();
        if (groundTop - footY <= 10.0f) {
            return;
        }
        if (groundTop - footY < 15.0f) {
            jumpSpeed = 380.0f;
            if (getScaleX() > 0.0f) {
                setMaxSpeed(200.0f);
            } else {
                setMaxSpeed(-200.0f);
            }
            setState(jumpState, true);
        }
    }

    @Override
    protected void decideAttack() {
        super.decideAttack();
        if (target == null) {
            return;
        }
        if (!target.canReceiveHit()) {
            return;
        }
        // The specials wait while the last hit is under 2 s old or attackCooldown2 is still
        // running, and need the target on the facing side.
        if (lastHitTimer < 2.0f) {
            return;
        }
        if (attackCooldown2 > 0.0f) {
            return;
        }
        float dx = target.getX() - getX();
        if (dx > 0.0f && getScaleX() < 0.0f) {
            return;
        }
        if (dx < 0.0f && getScaleX() > 0.0f) {
            return;
        }
        // With both specials enabled, a coin flip picks which to try first and the other is the
        // fallback. With one enabled, only that one is tried.
        if (canBandageAttack && canPreRollAttack) {
            if (MathUtils.randomBoolean()) {
                if (!tryBandage()) {
                    tryPreRoll();
                }
            } else {
                if (!tryPreRoll()) {
                    tryBandage();
                }
            }
        } else {
            if (canBandageAttack) {
                tryBandage();
            }
            if (canPreRollAttack) {
                tryPreRoll();
            }
        }
    }
}
