/*
 * A character that wanders at random, eats pickups it touches, kicks choppable trees away and can
 * be launched into a dash-jump that hits enemies in front of it. The wander behavior is added in
 * onAdded. Eating removes it, and when the eat animation ends the monkey aims at the first Hero
 * found and gets a target-tracking behavior. Effect events from that tracking behavior switch the
 * aim behavior: type 1 disables it, and type 2 re-enables it 2 s later unless tracking holds a
 * target. While it runs fast, it probes ahead for static ground and jumps with a speed chosen from
 * the height it finds.
 */
package game.enemy;

import app.ai.RandomWanderBehavior;
import app.ai.AimBehavior;
import app.ai.Behavior;
import app.ai.TargetTrackingBehavior;
import app.game4.AssetFiles;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import app.collision.GameActor;
import app.game4.SoundManager;
import game.level.LevelScreen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import game.item.Pickup;
import game.objects.Tree;

public class MonkeyEnemy extends CharacterActor {
    /**
     * Set to 1000 on entering the attack-jump state and to 200 on leaving it. It stays 0 until the
     * first exit.
     */
    protected float dashSpeed;
    private final AnimState jumpAirState = new AnimState("jump_air");


    /**
     * A value of 1 selects the "idle2" loop; any other value plays "idle".
     */
    private int idleVariant;

    private AnimState eatState = new AnimState("eat");
    private final AnimState attackJumpState = new AnimState("attack_jump");
    private final AnimState kickState = new AnimState("kick");
    private final AnimState preJumpState = new AnimState("pre_jump");


    public MonkeyEnemy() {
        setBodySize(35, 75, 45);
        addActor(animation = new SpineMeshActor(AssetFiles.resolveFile("anim/monkey.atlas"), AssetFiles.resolveFile("anim/monkey.skel")));
        animation.setY(-10);

        setMaxSpeed(200);

        attackJumpState.addTransition(jumpState);
        runState.addTransition(attackJumpState);

        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                String anim = "idle";
                if (idleVariant == 1) {
                    anim = "idle2";
                }
                // Starts the loop at a random point between 0 and 1.5 s, so monkeys that enter
                // idle together do not animate in lockstep.
                animation.setAnimation(anim, true, 1).setTrackTime(MathUtils.random(0, 1.5f));
            }
        });
        jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                // Entering the jump state plays "landing" and then forces idle.
                animation.setAnimationWithListener("landing", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimation("run", true, 1);
            }
        });
        jumpAirState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimation("jump2", false, 1);
            }
        });
        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                disableShield();
                setMoveDirection(0);
                // Type 1 plays "attacked" and returns to idle when it ends. Any other type plays
                // "attacked2" with no completion listener, so leaving that state depends on other
                // code.
                if (type == 1) {
                    animation.setAnimationWithListener("attacked", false, 1, new SpineActor.CompleteListener() {
                        @Override
                        public void onComplete() {
                            setState(idleState, true);
                        }
                    });
                } else {
                    animation.setAnimation("attacked2", false, 1);
                }
            }
        });
        eatState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimationWithListener("eat", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        // The order on finishing the meal is: aim at a Hero, add target tracking,
                        // then return to idle.
                        collectItem();
                        addEffect(new TargetTrackingBehavior());
                        setState(idleState, true);
                    }
                });
                // The monkey is stopped while it eats.
                setMoveDirection(0);
                setVelocityX(0);
            }
        });
        attackJumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                dashSpeed = 1000;
                animation.setAnimation("attack_jump", false, 1);
            }
        });
        attackJumpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                dashSpeed = 200;
            }
        });
        kickState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimationWithListener("kick", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setMoveDirection(0);
                setVelocityX(0);
            }
        });
        preJumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimationWithListener("pre_jump", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
    }

    private boolean tryClimbLedge() {
        // The probe point is 50 px past the leading edge, on the side the monkey faces. The next
        // check returns false unless that point at foot level is blocked by static geometry.
        float checkX = getRight() + 50;
        if (getScaleX() < 0) {
            checkX = getLeft() - 50;
        }

        if (!getWorld().isFreeOfStatic(checkX, getY(), -1)) {
            return false;
        }

        // height is the first 64px row ahead that is solid, or 4 if none is
        int maxHeight = 4;
        int height = 0;
        for (int i = 1; i <= 4; i++) {
            float checkY = getY() + i * 64;
            height = i;
            if (!getWorld().isFreeOfStatic(checkX, checkY, -1)) {
                break;
            }
        }

        // Example: blocked at foot level, free at +64, blocked at +128 gives height 2, which jumps
        // at 660. If all four rows are free, height is 4 and nothing happens. The boolean result
        // is not used by update.
        if (height > maxHeight - 1) {
            return false;
        }
        setJumpHeight(height);
        return true;

    }


    private void collectItem() {
        // Only the first Hero in the world's actor list gets aimed at; if there is none, no
        // behavior is added.
        for (GameActor actor : getWorld().getActors()) {
            if (actor instanceof Hero) {
                addEffect(new AimBehavior(actor));
                break;
            }
        }
    }

    /**
     * Height 1 gives 520, height 2 gives 660 and anything else gives 800. From tryClimbLedge the
     * only other value that can reach here is 3.
     */
    private void setJumpHeight(int height) {
        float jumpV;
        if (height == 1) {
            jumpV = 520;
        } else if (height == 2) {
            jumpV = 660;
        } else {
            jumpV = 800;
        }
        setVelocityY(jumpV);
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // The wander behavior is given the world and the x position the monkey has at the moment
        // it is added.
        addEffect(new RandomWanderBehavior(getWorld(), getX()));
    }

    @Override
    protected boolean isAttackable() {
        // While dash-jumping, the monkey cannot be attacked or knocked back (see
        // canBeKnockedBack).
        if (state == attackJumpState) {
            return false;
        }
        return super.isAttackable();
    }


    @Override
    public void onWallHit(Array actors) {
        super.onWallHit(actors);
        setVelocityX(0);
    }

    public void setIdleVariant(int variant) {
        idleVariant = variant;
    }

    public void startPreJump() {
        setState(preJumpState, true);
    }

    @Override
    public void onContactEnd(Array actors) {
        super.onContactEnd(actors);
        // When a contact ends, an enabled wander behavior has its idle reset; a disabled one is
        // left as it is.
        if (hasEffect(RandomWanderBehavior.class)) {
            RandomWanderBehavior action = (RandomWanderBehavior) findEffect(RandomWanderBehavior.class);
            if (action.isEnabled()) {
                action.resetIdle();
            }
        }
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        // The pickup, enemy and tree checks run one after another in the same call, so one contact
        // can trigger more than one reaction.
        if (isStunned() == false) {
            if (other instanceof Pickup) {
                setMoveDirection(0);
                other.destroy();
                removeEffect(RandomWanderBehavior.class);
                setState(eatState, true);
            }
        }
        if (state == attackJumpState) {
            if (other instanceof BaseEnemy) {
                BaseEnemy enemy = (BaseEnemy) other;
                if (enemy.canTakeHit(this)) {
                    float diff = other.getX() - getX();
                    // An enemy is hit only if it is on the side the monkey faces: diff and scaleX
                    // must have the same sign.
                    if ((diff > 0 && getScaleX() > 0) || (diff < 0 && getScaleX() < 0)) {
                        int damage = enemy.hitFrom(this, 1);
                        if (damage == 1) {
                            SoundManager.getInstance().play("hit");
                            // The spawned actor appears 10 px ahead in the direction of motion.
                            // After a hit the monkey bounces back at 200 and up at 400, against
                            // its current horizontal direction.
                            float dx = 0;
                            if (getVelocityX() < 0) {
                                dx = -10;
                            } else {
                                dx = 10;
                            }
                            ((LevelScreen) getWorld()).spawnActorAt(getX() + dx, getY());
                            if (getVelocityX() > 0) {
                                setVelocityX(-200);
                            } else {
                                setVelocityX(200);
                            }
                            setVelocityY(400);
                        }
                    }
                }
            }
        } else {
            if (other instanceof BaseEnemy) {
                BaseEnemy enemy = (BaseEnemy) other;
                // Outside the dash-jump, a touching enemy attacks the monkey. If that deals 1
                // damage, the monkey takes a hit and an actor is spawned 10 px behind its
                // direction of motion.
                if (canReceiveHit()) {
                    int damage = enemy.attackTarget(this);
                    if (damage == 1) {
                        hitFrom(other, 1);
                        SoundManager.getInstance().play("hit");
                        float dx = 0;
                        if (getVelocityX() < 0) {
                            dx = 10;
                        } else {
                            dx = -10;
                        }
                        ((LevelScreen) getWorld()).spawnActorAt(getX() + dx, getY());
                    }
                }
            }
        }


        if (isStunned() == false) {
            if (other instanceof Tree) {
                Tree tree = (Tree) other;
                if (tree.isChoppable()) {
                    // Marking the tree unchoppable first stops later contacts from kicking it
                    // again.
                    tree.setChoppable(false);
                    if (getScaleX() > 0) {
                        other.setVelocityX(400);
                    } else {
                        other.setVelocityX(-400);
                    }
                    other.setVelocityY(400);
                    other.setCollidable(false);
                    // The tree is flung 400 forward and 400 up with collision off, and its
                    // collision comes back after 2 s.
                    scheduler.addOneShot(2, () -> {
                        enableBody(other);
                    });
                    setState(kickState, true);
                    SoundManager.getInstance().play("hit");
                }
            }
        }
    }

    private static void enableBody(GameActor other) {
        other.setCollidable(true);
    }

    @Override
    protected boolean canBeKnockedBack() {
        if (state == attackJumpState) {
            return false;
        }
        return super.canBeKnockedBack();
    }

    private void disableShield() {
        // Only the aim behavior is disabled; it stays attached so refreshShield can enable it
        // again.
        Behavior action = findEffect(AimBehavior.class);
        if (action != null) {
            action.setEnabled(false);
        }
    }

    /**
     * Re-enables aiming unless a tracking behavior exists and currently holds a target.
     */
    private void refreshShield() {
        TargetTrackingBehavior action = (TargetTrackingBehavior) findEffect(TargetTrackingBehavior.class);
        if (action != null) {
            if (action.getTarget() == null) {
                Behavior aim = findEffect(AimBehavior.class);
                if (aim != null) {
                    aim.setEnabled(true);
                }
            }
        } else {
            Behavior aim = findEffect(AimBehavior.class);
            if (aim != null) {
                aim.setEnabled(true);
            }
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (isStunned() == false) {
            // The ledge probe runs only while running faster than 50 px/s and not stunned.
            if(state==runState&&Math.abs(getVelocityX())>50) {
                tryClimbLedge();
            }
        }
    }

    @Override
    protected void onEffectEvent(Behavior action, int type) {
        super.onEffectEvent(action, type);
        if (action instanceof TargetTrackingBehavior) {
            if (type == 1) {
                // Disabling is queued with zero delay rather than called inside the event
                // callback. Re-enabling for type 2 waits 2 s.
                scheduler.addOneShot(0, () -> {
                    disableShield();
                });
            } else if (type == 2) {
                scheduler.addOneShot(2, () -> {
                    refreshShield();
                });
            }
        }
    }

    @Override
    protected void onHurt() {
        super.onHurt();
        // Each time the monkey is hurt, its maximum stamina is set to 3.
        setMaxStamina(3);
    }

    public void launch() {
        // Example: facing left (scaleX < 0) gives a velocity of (-600, 500). The state is set
        // before the velocity so the attack-jump enter listener runs first.
        scratchVector.set(600, 500);
        if (getScaleX() < 0) {
            scratchVector.x = -scratchVector.x;
        }
        setMoveDirection(0);
        setStateNoForce(attackJumpState);
        setVelocity(scratchVector);
    }

}
