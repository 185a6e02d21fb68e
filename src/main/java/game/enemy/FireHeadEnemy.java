/*
 * A floating enemy that starts with no gravity and plays a "show" animation when stalking begins.
 * It then patrols using a wander behavior, and once it has a target it chases using a seek
 * behavior. If it was spawned with tag 1, it also throws fire from time to time when its target is
 * ahead of it and within reach. The state enter and exit listeners switch the two behaviors on and
 * off, so the wander behavior runs only in patrol and the seek behavior only in chase. A flame
 * particle effect is built in onAdded, put on the level screen in beginStalk, moved to the enemy's
 * position on each update and destroyed in dispose.
 */
package game.enemy;

import app.ai.WanderBehavior;
import app.ai.SeekBehavior;
import app.spine.SpineMeshActor;
import app.spine.SpineActor;
import app.game4.Atlases;
import app.game4.AssetFiles;
import app.screen.ParticleEffectActor;
import app.events.IdGenerator;
import app.collision.GameActor;
import app.ai.Behavior;

import game.level.EffectWrapper;
import game.level.ParticleCache;

public class FireHeadEnemy extends BaseEnemy {
    protected float fallLimit;

    /**
     * Event ids sent through postEvent: ACTION_SPAWN from beginStalk and ACTION_FIRE_SHOT from
     * throwFire, which runs only 0.7 s after stamina runs out. ACTION_THROW is sent when the throw
     * animation fires its "throw" event.
     */
    public static final int ACTION_SPAWN = IdGenerator.nextId();
    public static final int ACTION_FIRE_SHOT = IdGenerator.nextId();

    public static final int ACTION_THROW = IdGenerator.nextId();

    /**
     * Counts down in updateBehavior. It starts at 0, so the first throw check happens on the first
     * update. It is reset to 0.3 s after a failed check and to 2 s after a throw.
     */
    private float shotTimer;
    /**
     * Stays null until onAdded. beginStalk, onStaminaDepleted and dispose use it without a null
     * check, so onAdded must run before them.
     */
    private EffectWrapper flameEffect;
    private AnimState patrolState = new AnimState("patrol");
    private AnimState chaseState = new AnimState("chase");

    private AnimState throwState = new AnimState("throw");
    private Behavior visionAction = new WanderBehavior();
    private SeekBehavior chaseAction = new SeekBehavior();
    private boolean canShoot;

    public FireHeadEnemy(SpawnData data) {
        super(data);
        setTransform(false);
        setBodySize(40, 40);
        speedScale = 0.4f;
        setMaxStamina(2);
        // Turns gravity off so the enemy hovers; onStaminaDepleted sets it back to 1 so the body
        // falls.
        setGravityScale(0);
        fallLimit = -240;
        addActor(animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/fire_head.skel")));
        // The "throw" event fires partway through the throw animation and is passed on as
        // ACTION_THROW, separately from the state change that started the animation.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("throw")) {
                    postEvent(ACTION_THROW);
                }
            }
        });
        // Sets which states each state may move to. Throw gets no transitions of its own; it is
        // left by the forced setState in its completion listener.
        idleState.addTransition(patrolState);
        idleState.addTransition(chaseState);
        patrolState.addTransition(chaseState);
        chaseState.addTransition(patrolState);

        patrolState.addTransition(throwState);
        chaseState.addTransition(throwState);

        // This range is also the reach limit that canThrow passes to canReach.
        sightRange = 200;
        addEffect(visionAction);
        visionAction.setEnabled(false);
        addEffect(chaseAction);
        chaseAction.setEnabled(false);

        showState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                playSound("enemy9_show");
                // When the appearing animation ends, the state is forced to patrol. This is how
                // the enemy first starts patrolling.
                animation.setAnimationWithListener("show", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(patrolState, true);
                    }
                });
            }
        });

        patrolState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                visionAction.setEnabled(true);
                animation.setAnimation("patrol", true, 1);
            }
        });
        patrolState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                visionAction.setEnabled(false);
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimation("attacked", false, 1);
                // Returns to patrol after a fixed 0.5 s, whether or not the "attacked" animation
                // has finished.
                scheduler.addOneShot(0.5f, () -> returnToPatrol());
            }

            private void returnToPatrol() {
                setState(patrolState, true);
            }
        });

        chaseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                chaseAction.setEnabled(true);

                animation.setAnimation("chase", true, 1);
            }
        });
        chaseState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                chaseAction.setEnabled(false);
            }
        });

        throwState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimationWithListener("throw", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        // After a throw it goes back to chasing if it still has a target, or to
                        // patrolling if the target was cleared during the animation.
                        if (target != null) {
                            setState(chaseState, true);
                        } else {
                            setState(patrolState, true);
                        }
                    }
                });
            }
        });

        // Without spawn tag 1, canShoot stays false and updateBehavior never enters the throw
        // state.
        if (hasSpawnTag(1)) {
            canShoot = true;
        }

    }

    /**
     * Throwing is allowed only with a target, only from patrol or chase, only when facing the
     * target, and only when the target is at least 80 px away horizontally and canReach passes
     * within sightRange. Example: enemy at x=100 facing right (scaleX > 0). A target at x=50 fails
     * because it is behind. A target at x=150 fails because dx=50 is under 80. A target at x=250
     * goes on to the reach check.
     */
    private boolean canThrow() {
        if (target == null) {
            return false;
        }
        if (state == patrolState || state == chaseState) {
        } else {
            return false;
        }
        float dx = target.getX() - getX();
        if (getScaleX() > 0 && dx < 0) {
            return false;
        }
        if (getScaleX() < 0 && dx > 0) {
            return false;
        }
        if (Math.abs(dx) < 80) {
            return false;
        }
        return getLevelScreen().canReach(this, target, 20, sightRange);
    }

    private void throwFire() {
        postEvent(ACTION_FIRE_SHOT);
    }

    private void enterDying() {
        playSound("enemy9_die");
        triggerFade();
    }

    /**
     * The seek target is cleared before the state change and before the base method runs.
     */
    @Override
    public void resetTarget() {
        chaseAction.setTarget(null);
        setStateNoForce(patrolState);
        super.resetTarget();
    }

    @Override
    protected void onAttackStart() {
        // The seek behavior is given the target before chase is entered, so it has something to
        // follow once the chase enter listener turns it on.
        chaseAction.setTarget(target);
        setStateNoForce(chaseState);
        super.onAttackStart();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (flameEffect != null) {
            flameEffect.setX(getX());
            flameEffect.setY(getY());
        }
    }

    @Override
    public boolean tryCounterAttack(GameActor other, float range, float type) {
        // Pushes the enemy downward at 200 and always returns false.
        setVelocityY(-200);
        return false;
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        // Stops the flame emission, then turns gravity on so the body drops. Dying (sound and
        // fade) is scheduled at 0.4 s and the fire-shot event at 0.7 s.
        flameEffect.getEffect().stop();
        setGravityScale(1);
        scheduler.addOneShot(0.4f, () -> enterDying());
        scheduler.addOneShot(0.7f, () -> throwFire());
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        setState(showState, true);
        // The stage check adds the flame to the level screen only once. It is placed one z-index
        // below the enemy so it draws behind the body.
        if (flameEffect.getStage() == null) {
            getLevelScreen().addActor(flameEffect);
            flameEffect.setZIndex(getZIndex() - 1);
        }
        postEvent(ACTION_SPAWN);
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // The null check means a second onAdded call reuses the existing flame instead of building
        // another one.
        if (flameEffect == null) {
            ParticleEffectActor particle = ParticleCache.getInstance().createEffectActor("particle/fire3");
            flameEffect = new EffectWrapper(particle);
            flameEffect.setX(getX());
            flameEffect.setY(getY());
        }
    }

    @Override
    protected boolean canSlide() {
        return false;
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        // Example: the timer starts at 0, and after one 0.016 s step it is -0.016. The check then
        // runs and the timer is reset to 0.3. If the check fails, the next one comes about 0.3 s
        // later; if it succeeds, the next comes no sooner than 2 s.
        if (canShoot) {
            shotTimer -= delta;
            if (shotTimer < 0) {
                shotTimer = 0.3f;
                if (canThrow()) {
                    setStateNoForce(throwState);
                    shotTimer = 2;
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        flameEffect.destroy();
    }

    @Override
    protected void updateTilt() {
        super.updateTilt();
        // Every updateTilt call made while in chase state plays the chase sound.
        if (state == chaseState) {
            playSound("enemy9_start_chase");
        }
    }

    @Override
    protected boolean canSeeTarget(GameActor target) {
        // A character that has a shield is treated as not visible, whatever the base sight check
        // would say.
        if (target instanceof CharacterActor) {
            CharacterActor p = (CharacterActor) target;
            if (p.getShield() != null) {
                return false;
            }
        }
        return super.canSeeTarget(target);
    }

    @Override
    public int getKind() {
        return 9;
    }
}
