/*
 * An enemy that fades out, returns to idle and then reappears with an attack near its target. A
 * sudden drop comes from a blocked hit (via tryCounterAttack or attack) or from its idle cooldown
 * running out. The constructor wires each AnimState to a Spine animation, and most one-shot
 * animations send the state back to idle (or to descend) when they complete. updateBehavior runs
 * the countdowns: attackCooldown3 (idle time before disappearing), throwCooldown (spawn tag 1) and
 * bananaCooldown (spawn tag 2). isDisappearing is shared by most methods: it is set by disappear,
 * cleared by appearAndAttack, and pauses every countdown in between. gluedActor and banana hold
 * caught projectiles from acceptGlue/acceptBanana until an animation event throws them or the
 * state exits.
 */
package game.enemy;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.game4.LaserBeam;
import app.game4.SoundManager;
import app.game4.WeightedPicker;
import app.screen.BaseScreen;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import effects.BoneStepEffect;
import game.level.Banana;
import game.level.FruitBullet;
import game.level.GlueBullet;
import game.level.Knife;

/**
 * Hit-and-run enemy. Reappears near the player, attacks, disappears.
 */
public class KuntiEnemy extends BaseEnemy {

    /**
     * Runtime ids from IdGenerator. STATE_HIDE, STATE_GLUE_THROW, STATE_BANANA_THROW and STATE_BOL
     * are posted with postEvent; STATE_THROW_ITEM is fired with the target as screen data when the
     * "throw" animation event arrives.
     */
    public static final int STATE_HIDE = IdGenerator.nextId();

    public static final int STATE_GLUE_THROW = IdGenerator.nextId();
    public static final int STATE_BANANA_THROW = IdGenerator.nextId();
    public static final int STATE_THROW_ITEM = IdGenerator.nextId();
    public static final int STATE_BOL = IdGenerator.nextId();

    /**
     * Half-width, in world units, of the window around homeX that appearAndAttack uses when
     * setRange left both ranges at zero; homeX 1000 gives 616 to 1384.
     */
    private float sightRange = 384f;

    /**
     * Seconds left in idle before disappear is called. It only counts down in idleState while not
     * disappearing, and rollAttackCooldown refills it.
     */
    protected float attackCooldown3;

    /**
     * Set by rememberHomeX and used as the centre of the reappearance window.
     */
    private float homeX;
    /**
     * leftRange and rightRange are counts of 64-unit cells from setRange; if either is non-zero,
     * both replace sightRange.
     */
    private float leftRange;
    private float rightRange;

    /**
     * Counted only when hasThrowSkill is set. onSpecialEvent sets it to 0, so the first update
     * with a positive dt pushes it below zero and triggers a throw attempt.
     */
    protected float throwCooldown;

    private final AnimState stateAttackAir = new AnimState("attack_air");
    protected final AnimState stateDescend = new AnimState("descend");
    private final AnimState stateAttackDown = new AnimState("attack_down");
    private final AnimState stateAttackDownHit = new AnimState("attack_down_hit");
    private final AnimState stateAttackBol = new AnimState("attack_bol");
    private final AnimState stateFall = new AnimState("fall");
    private final AnimState stateThrow = new AnimState("throw");
    private final AnimState stateThrowCombo = new AnimState("throw_combo");
    /**
     * Package-visible, unlike most of the other states; the combo throw moves into it after its
     * third throw.
     */
    final AnimState statePant = new AnimState("pant");
    private final AnimState stateAttackGlue = new AnimState("attack_glue");
    private final AnimState stateAttackBanana = new AnimState("attack_banana");

    /**
     * Distance above the target's top where dropFromAbove places the enemy, and the length of the
     * clearance rays in chooseAttack.
     */
    private float hoverHeight = 175f;

    /**
     * Set from spawn tag 1; enables the timed throws in updateBehavior.
     */
    private boolean hasThrowSkill;

    /**
     * Set from spawn tag 2; enables both the glue and banana event posting in updateBehavior.
     */
    private boolean hasBananaSkill;

    /**
     * True from disappear until appearAndAttack runs. It blocks re-entry into disappear and
     * dizziness, pauses the cooldowns and is what isUntouchable reports.
     */
    private boolean isDisappearing;

    /**
     * Starts at 0, so with a target present the first banana/glue check fires on the first update;
     * after that it is re-rolled to 0.5 to 1 seconds.
     */
    private float bananaCooldown;

    private Banana banana;

    private GlueBullet gluedActor;

    /**
     * Counts successful throws. Thrown three or more times, tryThrow picks the combo throw, whose
     * completion sends the enemy to pant and resets this to 0.
     */
    protected int comboCount;

    public KuntiEnemy(SpawnData spawnData) {
        super(spawnData);

        setTransform(false);
        setBodySize(40, 90, 45);
        // Time scale starts at 0, the same value hideState's enter listener sets.
        setTimeScale(0);

        maxSpeed = 700;
        walkSpeed = 500;
        setMaxStamina(1);

        // Spawns at level 5 or above get two stamina instead of one.
        if (spawnData.level >= 5) {
            setMaxStamina(2);
        }

        if (hasSpawnTag(1)) {
            rollThrowCooldown();
            hasThrowSkill = true;
        }

        if (hasSpawnTag(2)) {
            hasBananaSkill = true;
        }

        // These transitions form the graph that setStateNoForce and hasTransition consult. The
        // idle-to-glue and idle-to-banana links are what updateBehavior checks before posting the
        // throw events.
        stateAttackDown.addTransition(stateFall);
        idleState.addTransition(stateThrow);
        idleState.addTransition(stateThrowCombo);
        stateThrowCombo.addTransition(statePant);

        idleState.addTransition(stateAttackGlue);
        idleState.addTransition(stateAttackBanana);

        // The skeleton is drawn 17 units below the actor, and dizzy effects attach to bone2.
        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/kunti.skel"));
        animation.setY(-17);
        addActor(animation);

        animation.getSkeleton().setSkin("white");
        dizzyAttach = animation.findBone("bone2");

        // Spine events are forwarded to onAnimEvent, so throws happen on the frame the animation
        // marks.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String s) {
                onAnimEvent(s);
            }
        });

        hideState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int channel) {
                // Hiding sets the time scale to 0 and its exit sets it back to 1, matching the 0
                // set at construction.
                setTimeScale(0);
            }
        });

        hideState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setTimeScale(1);
            }
        });

        // Landing never stays in landingState: a disabled enemy goes straight to descend, any
        // other to idle.
        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int channel) {
                if (isDisabled()) setState(stateDescend, true);
                else setState(idleState, true);
            }
        });

        idleState.setEnterListener((param) -> playIdle(param));
        attackState.setEnterListener((param) -> playAttack(param));
        attackedState.setEnterListener((param) -> playAttacked(param));
        laughState.setEnterListener((param) -> playLaugh(param));
        dyingState.setEnterListener((param) -> playDie(param));

        stateDescend.setEnterListener((param) -> playDescent(param));
        // Leaving descend has no side effects.
        stateDescend.setExitListener(KuntiEnemy::doNothing);

        stateAttackAir.setEnterListener((param) -> playAttackAir(param));
        stateAttackDown.setEnterListener((param) -> playAttackDown(param));
        stateAttackDownHit.setEnterListener((param) -> playAttackDown2(param));
        // Restores the time scale that playAttackDown2 set to 0, whichever state follows.
        stateAttackDownHit.setExitListener(() -> resetTimeScale());
        stateAttackBol.setEnterListener((param) -> playAttack6(param));
        stateFall.setEnterListener((param) -> playFall(param));
        stateThrow.setEnterListener((param) -> playAttack4(param));
        stateThrowCombo.setEnterListener((param) -> playAttack5(param));
        statePant.setEnterListener((param) -> playPant(param));

        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int channel) {
                animation.setAnimation("dizzy", true, 1);
            }
        });

        // Channel 1 comes from acceptGlue when the bullet and target are on opposite sides. It
        // plays attack_glue2, whose throw_glue2 event launches the bullet with vertical speed 400
        // instead of 0.
        stateAttackGlue.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int channel) {
                String animName;
                if (channel == 0) {
                    animName = "attack_glue";
                } else {
                    animName = "attack_glue2";
                }
                animation.setAnimationWithListener(animName, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        // If the glue state is left before the throw event fires, the held bullet is unfrozen and
        // re-armed where it hangs.
        stateAttackGlue.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                if (gluedActor != null) {
                    releaseGlue();
                    gluedActor = null;
                }
            }
        });

        stateAttackBanana.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int channel) {
                animation.setAnimationWithListener("attack2", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        // Dropping the reference makes a late throw_banana event do nothing.
        stateAttackBanana.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                banana = null;
            }
        });

        // Starts in idle without forcing the transition.
        setStateNoForce(idleState);

        // Replaces whatever the base class put in spawnList with three BoneStepEffect instances.
        spawnList.clear();
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());

        // The 0.4 added inside rollAttackCooldown is removed, so the first idle wait is just the
        // level range, for example 1.0 to 1.2 seconds at level 0.
        rollAttackCooldown();
        attackCooldown3 -= 0.4f;
    }

    /**
     * Places the enemy 20 to 32 units from the target on the side facing homeX. If the target
     * moves faster than 100 either way, it is placed 120 ahead in that direction instead. With the
     * target at 500, homeX 800 and offset 26, x is 526; with target velocity 150 it becomes 620. y
     * lines up the enemy's bottom with the target's, treating y as the body centre.
     */
    private void moveNearPlayer() {
        float offset = MathUtils.random(20, 32);
        float targetX = target.getX();
        float x = targetX;
        if (targetX < homeX) {
            x += offset;
        } else {
            x -= offset;
        }
        if (target.getVelocity().x > 100) {
            x = targetX + 120;
        } else if (target.getVelocity().x < -100) {
            x = targetX - 120;
        }

        setX(x);
        setY(target.getBottom() + getHeight() / 2);
    }

    /**
     * Unfreezes and re-arms the held glue bullet without giving it a velocity, unlike throwGlue.
     */
    private void releaseGlue() {
        if (this.gluedActor != null) {
            this.gluedActor.clearActions();
            this.gluedActor.setTimeScale(1);
            this.gluedActor.setAttackEnabled(true);
            this.gluedActor = null;
        }
    }

    /**
     * Runs 0.7 s after disappear. With homeX 640, leftRange 3 and rightRange 2, the window is 448
     * to 768. The target must be hittable and strictly inside it; then the chance of attacking is
     * 0.5, 0.7 or 0.8 at levels 0 to 2 and 1 at any other level.
     */
    private void appearAndAttack() {
        isDisappearing = false;

        float minX = homeX - sightRange;
        float maxX = homeX + sightRange;
        if (leftRange != 0 || rightRange != 0) {
            minX = homeX - leftRange * 64;
            maxX = homeX + rightRange * 64;
        }

        int attackMode = -1;
        if (target != null
                && target.canReceiveHit()
                && target.getX() < maxX
                && target.getX() > minX) {

            float attackRatio;
            if (getLevel() == 0) {
                attackRatio = 0.5f;
            } else if (getLevel() == 1) {
                attackRatio = 0.7f;
            } else if (getLevel() == 2) {
                attackRatio = 0.8f;
            } else {
                attackRatio = 1;
            }

            if (MathUtils.random(0, 1f) < attackRatio) {
                attackMode = chooseAttack();
            }
        }

        // Fades back in over 0.3 s and re-enables attacks when the fade ends; disappear disabled
        // them.
        postEvent(EVENT_RESET);
        addAction(Actions.fadeIn(0.3f));
        scheduler.addOneShot(0.3f, () -> restoreBody()).recyclable = false;

        // With no attack, it lands on a random 64-unit cell centre in the window: a random 700
        // gives cell 10 and x 672. It descends if the space 5 units under its bottom is free of
        // static geometry, and otherwise stays idle.
        if (attackMode == -1) {
            int gridX = (int) (MathUtils.random(minX, maxX) / 64);
            setX(gridX * 64 + 32);
            postEvent(STATE_HIDE);
            if (getWorld().isFreeOfStatic(getX(), getBottom() - 5, -1)) {
                setState(stateDescend, true);
            } else {
                setState(idleState, true);
            }
        } else if (attackMode == 1) {
            jumpAttack(target.getLedgeOffset());
        } else if (attackMode == 2) {
            dropFromAbove(target.getX() + MathUtils.random(-4, 4), hoverHeight);
        } else if (attackMode == 3) {
            if (!target.isDisabled()) {
                moveNearPlayer();
            }
        }
        // Every reappearance re-rolls the idle wait, so the next disappearance follows the level's
        // timing.
        rollAttackCooldown();

        playSound("enemy3_appear");
    }

    /**
     * Picks 1, 2 or 3 with weights 3:1:1 and checks each pick against the scene. Rejected picks 1
     * and 2 are removed from the picker so they are not drawn again, while a rejected 3 stays. A
     * pick of -1 or the tries counter reaching zero ends the search with -1, which appearAndAttack
     * treats as no attack.
     */
    private int chooseAttack() {
        int choice = -1;

        WeightedPicker weightedPicker = new WeightedPicker();
        weightedPicker.add(1, 3); // bol attack beside the player
        weightedPicker.add(2, 1); // drop from above
        weightedPicker.add(3, 1); // near player

        boolean acceptable = false;
        int tries = 10;
        while (!acceptable) {
            choice = weightedPicker.pick();

            if (choice == -1) {
                acceptable = false;
                break;
            } else if (choice == 1) {
                // The bol attack needs the target within 448 units horizontally, not disabled, and
                // isFacingPlayer to hold.
                if (Math.abs(target.getX() - getX()) < 448 && !target.isDisabled()) {
                    if (isFacingPlayer()) {
                        acceptable = true;
                    }
                }
                if (!acceptable) {
                    weightedPicker.remove(1);
                }
            } else if (choice == 2) {
                // The drop needs a clear column over the target. Rays along +y of length
                // hoverHeight are cast from the target's top at x-64, x+64 and x, and any positive
                // result rejects the drop.
                acceptable = true;
                float targetLineX = target.getX();
                if (getWorld().castRay(targetLineX - 64, target.getTop(), 0, 1, 20, hoverHeight) > 0) {
                    acceptable = false;
                }

                if (acceptable) {
                    if (getWorld().castRay(targetLineX + 64, target.getTop(), 0, 1, 20, hoverHeight) > 0) {
                        acceptable = false;
                    }
                }

                if (acceptable) {
                    if (getWorld().castRay(targetLineX, target.getTop(), 0, 1, 20, hoverHeight) > 0) {
                        acceptable = false;
                    }
                }

                if (!acceptable) {
                    weightedPicker.remove(2);
                }
            } else if (choice == 3) {
                // Near-player is acceptable whenever the target is not disabled.
                acceptable = !target.isDisabled();
            }

            if (tries == 0) {
                return -1;
            }
            tries--;
        }

        if (!acceptable) {
            return -1;
        } else {
            return choice;
        }
    }

    private void restoreBody() {
        setAttackEnabled(true);
    }

    private void playIdle(int param) {
        animation.setAnimation("idle", true, 1);
    }

    /**
     * Like most of the play methods below, it plays a one-shot animation whose completion forces
     * the state back to idle.
     */
    private void playAttack(int param) {
        animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });

    }

    private void resetTimeScale() {
        setTimeScale(1);
    }

    private void playAttack6(int param) {
        animation.setAnimationWithListener("attack6", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });
    }

    private void playFall(int param) {
        animation.setAnimationWithListener("fall", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });
    }

    private void playAttack4(int param) {
        animation.setAnimationWithListener("attack4", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });
    }

    /**
     * After the third throw the combo ends in pant (which resets comboCount); earlier combo throws
     * return to idle.
     */
    private void playAttack5(int param) {
        animation.setAnimationWithListener("attack5", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                if (comboCount >= 3) {
                    setState(statePant, true);
                    comboCount = 0;
                } else {
                    setState(idleState, true);
                }
            }
        });
    }

    private void playPant(int param) {
        animation.setAnimationWithListener("pant", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });
    }

    /**
     * Has no completion listener, so leaving this state depends on other code; it plays at 1.3x
     * speed.
     */
    private void playAttacked(int param) {
        animation.setAnimation("attacked", false, 1.3f);
    }

    /**
     * Plays at 0.7x speed.
     */
    private void playLaugh(int param) {
        animation.setAnimationWithListener("laugh", false, 0.7f, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });
        playSound("enemy3_laugh");
    }

    /**
     * Starts the fade alongside the die animation.
     */
    private void playDie(int param) {
        triggerFade();
        animation.setAnimation("die", false, 1);
        playSound("enemy3_die");
    }

    private void playDescent(int param) {
        animation.setAnimation("descent", false, 1);
    }

    private static void doNothing() {

    }

    /**
     * After an air attack the enemy goes back to descending rather than idle.
     */
    private void playAttackAir(int param) {
        animation.setAnimationWithListener("attack_air", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(stateDescend, true);
            }
        });
    }

    private void playAttackDown(int param) {
        animation.setAnimation("attack_down", false, 1);
        SoundManager.getInstance().play("enemy3_attack_above");
    }

    /**
     * Stops the enemy and sets time scale 0 so it hangs in place while attack_down2 plays. The
     * exit listener sets the scale back to 1.
     */
    private void playAttackDown2(int param) {
        setVelocity(0, 0);
        setTimeScale(0);
        animation.setAnimationWithListener("attack_down2", false, 1, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(stateDescend, true);
            }
        });
    }

    /**
     * Public so the 0.3 s callback scheduled by disappear can switch to idle.
     */
    public void returnToIdle() {
        setState(idleState, true);
    }

    /**
     * Dead or already-vanishing enemies ignore the call. Otherwise attacks stop, the enemy fades
     * out over 0.3 s, becomes idle at 0.3 s and reappears at 0.7 s.
     */
    private void disappear() {
        if (isDead()) return;
        if (isDisappearing) return;
        isDisappearing = true;
        setAttackEnabled(false);
        addAction(Actions.fadeOut(0.3f));
        scheduler.addOneShot(0.3f, () -> returnToIdle());
        scheduler.addOneShot(0.7f, () -> appearAndAttack());

        playSound("enemy3_disappear");
    }

    /**
     * Unfreezes the held bullet and launches it at 500 units per second in the facing direction
     * (negative when scaleX < 0), with the given vertical speed.
     */
    private void throwGlue(float vy) {
        if (this.gluedActor != null) {
            this.gluedActor.clearActions();
            this.gluedActor.setTimeScale(1);
            this.gluedActor.setAttackEnabled(true);
            float vx = 500;
            if (getScaleX() < 0) vx = -vx;
            this.gluedActor.setVelocity(vx, vy);
            this.gluedActor = null;
        }
    }

    /**
     * With y as the body centre, the enemy's top ends 1 unit below target top plus height, the
     * span chooseAttack checked with its rays.
     */
    private void dropFromAbove(float x, float height) {
        setX(x);
        setY(target.getTop() + height - getHeight() / 2 - 1);
        setState(stateAttackDown, true);
    }

    @Override
    public void onSpecialEvent(GameActor source, int id) {
        super.onSpecialEvent(source, id);

        // Hero.SPECIAL_EVENT makes a throwing enemy attempt its next throw at once.
        if (id == Hero.SPECIAL_EVENT) {
            throwCooldown = 0;
        }
    }

    /**
     * Stands 20 units beyond the target's back edge and takes the target's facing. A target facing
     * right (scaleX > 0) gets the enemy on its left, also facing right.
     */
    protected void jumpAttack(float ledgeOffset) {
        setY(target.getBottom() + getHeight() / 2);
        setState(stateAttackBol, true);

        if (target.getScaleX() > 0) {
            setX(target.getLeft() - getWidth() / 2 - 20);
            setScaleX(1);
        } else {
            setX(target.getRight() + getWidth() / 2 + 20);
            setScaleX(-1);
        }
    }

    /**
     * Sets the idle wait by level, plus 0.4 s. Level 1 gives 0.7 to 0.9, so 1.1 to 1.3 seconds. A
     * level below 0 keeps the initial 1 to 1.2 range.
     */
    protected void rollAttackCooldown() {
        attackCooldown3 = MathUtils.random(1, 1.2f);
        if (getLevel() == 0) {
            attackCooldown3 = MathUtils.random(1, 1.2f);
        } else if (getLevel() == 1) {
            attackCooldown3 = MathUtils.random(0.7f, 0.9f);
        } else if (getLevel() == 2) {
            attackCooldown3 = MathUtils.random(0.5f, 0.7f);
        } else if (getLevel() == 3) {
            attackCooldown3 = MathUtils.random(0.5f, 0.7f);
        } else if (getLevel() == 4) {
            attackCooldown3 = MathUtils.random(0.5f, 0.7f);
        } else if (getLevel() >= 5) {
            attackCooldown3 = MathUtils.random(0.3f, 0.4f);
        }

        attackCooldown3 += 0.4f;
    }

    /**
     * Descend becomes an air attack. A downward attack turns to face the target and switches to
     * the hit variant. The bol state ignores the call. Only other states reach the base handling.
     */
    @Override
    public void onAttackHit(GameActor source, int damage) {
        if (state == stateDescend) {
            setState(stateAttackAir, true);
        } else {
            if (state == stateAttackDown) {
                if (target != null) {
                    if (target.getX() > getX()) {
                        setScaleX(1);
                    } else {
                        setScaleX(-1);
                    }
                }

                setState(stateAttackDownHit, true);

            } else {
                if (state == stateAttackBol) {

                } else {
                    super.onAttackHit(source, damage);
                }
            }
        }
    }

    /**
     * Three to four seconds at level 0, then shorter by level. The last branch (>= 4 after the ==
     * 4 test) covers level 5 and up with 1 to 1.2 seconds.
     */
    protected void rollThrowCooldown() {
        throwCooldown = MathUtils.random(3f, 4f);
        if (getLevel() == 0) {
            throwCooldown = MathUtils.random(3f, 4f);
        } else if (getLevel() == 1) {
            throwCooldown = MathUtils.random(2f, 3f);
        } else if (getLevel() == 2) {
            throwCooldown = MathUtils.random(1.5f, 2);
        } else if (getLevel() == 3) {
            throwCooldown = MathUtils.random(1.5f, 2);
        } else if (getLevel() == 4) {
            throwCooldown = MathUtils.random(1.5f, 2);
        } else if (getLevel() >= 4) {
            throwCooldown = MathUtils.random(1, 1.2f);
        }
    }

    public boolean isUntouchable() {
        return isDisappearing;
    }

    public boolean isBolState() {
        return state == stateAttackBol;
    }

    /**
     * Falling or hittable enemies use the base counter-attack. Any other contact makes the enemy
     * vanish, and the method returns false.
     */
    @Override
    public boolean tryCounterAttack(GameActor source, float attackPower, float attackX) {
        if (state == stateFall) {
            return super.tryCounterAttack(source, attackPower, attackX);
        }

        if (canTakeHit(source)) {
            return super.tryCounterAttack(source, attackPower, attackX);
        }

        disappear();

        return false;
    }

    /**
     * Level 3 and up reacts at once: throwers go idle and try a throw. Others bol-attack only when
     * the target's ledgeOffset points toward the enemy's side: positive with the enemy to the
     * left, negative with it to the right.
     */
    @Override
    public void beginStalk() {
        super.beginStalk();

        playSound("enemy3_show");
        if (isDisabled()) {
            setState(stateDescend, true);
        } else if (getLevel() >= 3) {
            if (hasThrowSkill) {
                setState(idleState, true);
                tryThrow();
            } else {
                if (target != null && !target.isDisabled()) {
                    int ledgeOffset = target.getLedgeOffset();
                    if (ledgeOffset != 0) {
                        if (ledgeOffset > 0) {
                            if (getX() < target.getX()) {
                                jumpAttack(ledgeOffset);
                            }
                        } else {
                            if (getX() > target.getX()) {
                                jumpAttack(ledgeOffset);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the spawn position as the centre of the reappearance window.
     */
    @Override
    public void rememberHomeX() {
        super.rememberHomeX();
        homeX = getX();
    }

    @Override
    protected void updateBehavior(float dt) {
        super.updateBehavior(dt);

        // While descending or attacking in the air, leftward speed is capped at 100; rightward
        // speed is not limited.
        if (state == stateDescend || state == stateAttackAir) {
            if (getVelocityX() < -100) {
                setVelocityX(-100);
            }
        } else if (state == idleState) {
            if (!isDisappearing) {
                attackCooldown3 -= dt;
                if (attackCooldown3 < 0) {
                    disappear();
                }
            }
        }

        // A failed throw is retried every 0.3 s; a successful one waits a full re-rolled cooldown.
        if (!isDisappearing) {
            if (hasThrowSkill) {
                throwCooldown -= dt;
                if (throwCooldown < 0) {
                    if (tryThrow()) {
                        rollThrowCooldown();
                    } else {
                        throwCooldown = 0.3f;
                    }
                }

            }
        }

        // Both events are checked on the same tick. Each is posted only if the current state links
        // to that attack state, which in this file is true of idle.
        if (!isDisappearing) {
            if (hasBananaSkill) {
                if (target != null) {
                    bananaCooldown -= dt;
                    if (bananaCooldown < 0) {
                        bananaCooldown = MathUtils.random(0.5f, 1);
                        if (state.hasTransition(stateAttackGlue)) {
                            postEvent(STATE_GLUE_THROW);
                        }
                        if (state.hasTransition(stateAttackBanana)) {
                            postEvent(STATE_BANANA_THROW);
                        }
                    }
                }
            }
        }
    }

    /**
     * In these states the enemy counts as facing the player regardless of the base result.
     */
    @Override
    protected boolean isFacingAway() {
        if (state == stateFall) return false;
        if (state == statePant) return false;
        if (state == stateAttackGlue) return false;
        if (state == stateAttackBol) return false;

        return super.isFacingAway();
    }

    @Override
    public int attackTarget(GameActor target) {
        return super.attackTarget(target);
    }

    /**
     * The base check must pass first; then the first matching rule decides. Vulnerable states, a
     * target able to use skill 1, lasers, hero knives and fruit bullets always hit, and board
     * slots never do. A CharacterActor moving left whose bottom is above this enemy's centre y is
     * blocked; everything else hits.
     */
    @Override
    public boolean canTakeHit(GameActor source) {
        if (!super.canTakeHit(source)) return false;

        if (state == stateFall) return true;
        if (state == statePant) return true;

        if (state == stateAttackBol) return true;

        if (state == dizzyState) return true;

        if (target != null && target.canUseSkill(1)) return true;

        if (source instanceof LaserBeam) return true;

        if (source instanceof Knife) {
            Knife knife = (Knife) source;
            if (knife.getOwner() instanceof Hero) {
                return true;
            }
        }

        if (source instanceof FruitBullet) return true;

        if (source instanceof BoardSlot) return false;

        if (source instanceof CharacterActor) {
            if (source.getVelocityX() < 0) {
                if (source.getBottom() > getY()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onOverlap(Array others) {
        // A downward attack that overlaps something falls, as long as the graph allows it, and
        // plays the fall sound. A descending enemy lands straight into idle.
        super.onOverlap(others);

        if (state == stateAttackDown) {
            setStateNoForce(stateFall);
            SoundManager.getInstance().play("enemy3_fall");
        }

        if (state == stateDescend) {
            setState(idleState, true);
        }
    }

    @Override
    public void onOverlapAll(Array others) {
        // Same reaction as onOverlap for the all-overlaps callback.
        super.onOverlapAll(others);

        if (state == stateAttackDown) {
            setStateNoForce(stateFall);
            SoundManager.getInstance().play("enemy3_fall");
        }

        if (state == stateDescend) {
            setState(idleState, true);
        }
    }

    /**
     * Takes the right range first, then the left, both in 64-unit cells.
     */
    public void setRange(float rightRange, float leftRange) {
        this.rightRange = rightRange;
        this.leftRange = leftRange;
    }

    /**
     * Blocked hits deal no damage and trigger the vanish-and-reappear cycle instead.
     */
    @Override
    public int attack(GameActor source, float impulse, float attackPower, float attackX) {
        if (canTakeHit(source)) {
            return super.attack(source, impulse, attackPower, attackX);
        }

        disappear();
        return 0;
    }

    /**
     * No dizziness while vanishing or disabled.
     */
    @Override
    public boolean becomeDizzy() {
        if (isDisappearing) return false;
        if (isDisabled()) return false;
        return super.becomeDizzy();
    }

    /**
     * Returns true once canThrowAtPlayer passes, whatever setStateNoForce reports. The throw also
     * re-rolls attackCooldown3, which delays the next disappearance. At level 5 and up every throw
     * is a combo throw; below that only throws after the second are.
     */
    protected boolean tryThrow() {
        if (!canThrowAtPlayer()) return false;

        comboCount++;

        if (target.getX() > getX()) {
            setScaleX(1);
        } else {
            setScaleX(-1);
        }

        if (comboCount > 2) {
            setStateNoForce(stateThrowCombo);
        } else {
            if (getLevel() >= 5) {
                setStateNoForce(stateThrowCombo);
            } else {
                setStateNoForce(stateThrow);
            }
        }
        rollAttackCooldown();

        return true;
    }

    @Override
    public int getKind() {
        return 3;
    }

    /**
     * True when the sign of the target's ledgeOffset matches the direction it faces; a zero offset
     * always gives false.
     */
    protected boolean isFacingPlayer() {
        float ledgeOffset = target.getLedgeOffset();
        if (ledgeOffset > 0 && target.getScaleX() > 0) {
            return true;
        }
        return ledgeOffset < 0 && target.getScaleX() < 0;
    }

    /**
     * Needs idle, a hittable target at least 128 units away horizontally, and a vertical gap no
     * larger than the horizontal one. A gap of 200 across and 150 up passes; 200 across and 250 up
     * fails. canReach must also hold with a 20-unit step at maxSpeed.
     */
    protected boolean canThrowAtPlayer() {
        if (!isIdleState()) return false;
        if (target == null) return false;
        if (!target.canReceiveHit()) return false;
        if (state != idleState) return false;

        float deltaX = target.getX() - getX();
        if (Math.abs(deltaX) < 128) return false;
        if (Math.abs(target.getY() - getY()) > Math.abs(deltaX)) return false;

        if (!getWorld().canReach(this, target, (int) 20, maxSpeed)) return false;

        return true;
    }

    /**
     * Dispatches Spine event names; unknown names are ignored.
     */
    protected void onAnimEvent(String eventText) {
        if (eventText.equals("throw")) {
            if (target != null) fireEvent(STATE_THROW_ITEM, new BaseScreen.ScreenData(target));
        } else if (eventText.equals("bol")) {
            postEvent(STATE_BOL);
        } else if (eventText.equals("throw_glue")) {
            throwGlue(0);
        } else if (eventText.equals("throw_glue2")) {
            throwGlue(400);
        } else if (eventText.equals("throw_banana")) {
            // A banana that is already falling is not kicked. It is kicked 400 units per second
            // away from the enemy's x, and the reference is dropped either way.
            if (banana != null) {
                if (!banana.isFalling()) {
                    if (banana.getX() < getX()) {
                        banana.applyKick(-400);
                    } else {
                        banana.applyKick(400);
                    }
                }
                banana = null;
            }

        }
    }

    /**
     * Takes the banana only if the target is present, not frozen, and the banana state can be
     * entered. The reference is kept until the throw_banana event or the state exits.
     */
    public boolean acceptBanana(Banana banana) {
        if (target == null) return false;
        if (target.isFrozen()) return false;
        if (setStateNoForce(stateAttackBanana)) {
            this.banana = banana;
            return true;
        }
        return false;
    }

    /**
     * Forward means the bullet and the target are on opposite sides of the enemy, which selects
     * channel 1. On success the bullet is stopped, frozen and lifted 50 units over 0.3 s until a
     * throw event or the state exit frees it.
     */
    public boolean acceptGlue(GlueBullet glueBullet) {
        if (target == null) return false;
        if (target.isFrozen()) return false;
        boolean forward = false;
        if (glueBullet.getX() < getX() && getX() < target.getX()) {
            forward = true;
        } else if (glueBullet.getX() > getX() && getX() > target.getX()) {
            forward = true;
        }
        boolean ok = changeState(stateAttackGlue, false, forward ? 1 : 0);
        if (ok) {
            glueBullet.setVelocity(0, 0);
            glueBullet.setTimeScale(0);
            this.gluedActor = glueBullet;
            glueBullet.addAction(Actions.moveBy(0, 50, 0.3f, Interpolation.exp5Out));
            return true;
        } else {
            return false;
        }
    }
}
