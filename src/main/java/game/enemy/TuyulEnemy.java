/*
 * A small thief enemy that runs in the direction it faces, steals from the hero on contact, and
 * carries a pickup as a child actor. Show leads to run; run and steal play a leg clip with a
 * second clip layered on track 1, which is cleared on exit. Touching anything while running or
 * stealing makes it vanish: it stops colliding, fades over 0.2 seconds and is destroyed 0.3
 * seconds later. Projectiles never hit it, and it never turns around on its own.
 */
package game.enemy;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import game.item.Pickup;
import game.level.Projectile;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import app.events.IdGenerator;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class TuyulEnemy extends BaseEnemy {
    public static final int STEAL_ACTION = IdGenerator.nextId();
    public static final int DROP_ACTION = IdGenerator.nextId();

    protected final AnimState runState = new AnimState("run");
    protected final AnimState stealState = new AnimState("stole");
    private final AnimState rollState = new AnimState("roll");
    /**
     * Pickup carried as a child after pickUpItem; onEquip drops it and clears it.
     */
    private Pickup stolenItem;
    /**
     * Value written back into maxSpeed one second after a hit on the hero.
     */
    protected float runSpeed = 350;

    /** Constructs a new enemy in the given
     *  {@link BaseEnemy.SpawnData}. */
    public TuyulEnemy(BaseEnemy.SpawnData context) {
        super(context);

        // Group transform is off, so flipping does not mirror the children; pickUpItem places the
        // carried item on the correct side itself.
        setTransform(false);

        setMass(0.1f);

        initialize();

        maxSpeed = 500;
        sightRange = 300;

        boolean debug = GameSettings.debugEnabled;

        setBodySize(40, 75, 45);

        animation = new SpineMeshActor(
                Atlases.levelAtlas,
                AssetFiles.resolveFile("anim/tuyul.skel"));

        // hard-coded positioning
        animation.setY(-10);

        addActor(animation);


        showState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                // Show plays once, then forces run.
                animation.setAnimationWithListener("show", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(runState, true);
                            }
                        });
            }
        });

        runState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int fromStateId) {
                // Both tracks play at speed 1.4, so the legs and the top layer stay in step.
                animation.setAnimation("run_bot", true, 1.4f);

                // add the animation on track 1 (top animation)
                animation.setTrackAnimation(1,
                        "run_top",
                        true, 1.4f);
            }
        });
        runState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // stop the secondary animation
                animation.clearTrack(1);
            }
        });

        stealState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int fromStateId) {
                // The same leg clip as run, with the carrying clip bring in place of run_top.
                animation.setAnimation("run_bot", true, 1.4f);

                // add the animation on track 1 (top animation)
                animation.setTrackAnimation(1,
                        "bring",
                        true, 1.4f);
            }
        });
        stealState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // stop the secondary animation
                animation.clearTrack(1);
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int fromStateId) {
                animation.setAnimation("attacked", false, 1);
            }
        });

        dyingState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int fromStateId) {
                // Starts the fade, plays die once and plays the death sound.
                triggerFade();
                animation.setAnimation("die", false, 1);
                playSound("enemy10_die");
            }
        });

        rollState.setEnterListener(new AnimState.EnterListener() {
            public void onEnter(int fromStateId) {
                animation.setAnimation("roll", true, 1);
                // Zero friction lets the roll keep its speed; the exit listener restores 0.05.
                friction = 0;
            }
        });

        rollState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                friction = 0.05f;
            }
        });
    }

    private void restoreSpeed() {
        maxSpeed = runSpeed;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);

        if (state == runState || state == stealState) {
            // Each frame the facing scale sets the move direction during run and steal; since
            // turnAround does nothing, the direction does not flip here.
            setMoveDirection(getScaleX());
        }
    }

    @Override
    protected void onEquip() {
        super.onEquip();

        // Equipping while carrying an item fires DROP_ACTION and forgets the item.
        if (stolenItem != null) {
            dropItem();
            stolenItem = null;
        }
    }

    @Override
    public void beginStalk() {
        super.beginStalk();

        playSound("enemy10_laugh");
    }

    @Override
    public int attackTarget(GameActor targeted) {
        // Attacks only while in run, and returns 0 damage otherwise.
        if (state != runState) {
            return 0;
        }

        int damage = super.attackTarget(targeted);

        // A hit on the hero posts STEAL_ACTION and schedules maxSpeed back to runSpeed one second
        // later.
        if (targeted instanceof Hero) {
            postEvent(STEAL_ACTION);

            TuyulEnemy self = this;
            scheduler.addOneShot(1, () -> {
                self.restoreSpeed();
            });
        }

        return damage;
    }

    @Override
    public boolean canTakeHit(GameActor hitter) {
        // bullets don't hit the tuyul
        if (hitter instanceof Projectile) {
            return false;
        }

        return super.canTakeHit(hitter);
    }

    @Override
    public void onCollision(Array collisions) {
        super.onCollision(collisions);

        // A blocked roll goes back to running.
        if (state == rollState) {
            // back to running when getting blocked
            setState(runState, true);
        }
    }

    protected void dropItem() {
        fireEvent(DROP_ACTION, new app.screen.BaseScreen.ScreenData(stolenItem));
    }

    @Override
    public void onAfterCollide(Array colliders) {
        super.onAfterCollide(colliders);

        // Contact while running or stealing makes the tuyul vanish, unless it is already dead, in
        // which case it is left to its dying state.
        if (state == runState || state == stealState) {
            if (!isAlive()) {
                return;
            }

            setEnabled(false);
            setCollidable(false);
            setGravityScale(0);

            setVelocityX(getVelocity().x);

            addAction(Actions.fadeOut(0.2f));

            // Destroyed at 0.3 seconds, after the 0.2 second fade has finished.
            scheduler.addOneShot(0.3f, this::destroy);
        }
    }

    public void startRoll() {
        beginStalk();

        setState(rollState, true);
    }

    public void pickUpItem(Pickup item) {
        addActor(item);
        stolenItem = item;

        // Rests the item centre-high just above the body offset. For example, an item 20 tall sits
        // at y=0, and x is -30 when facing left without transform, otherwise +30.
        float itemRestY = -10 + item.getHeight() / 2;
        float itemRestX;

        if (!isTransform() && getScaleX() < 0) {
            itemRestX = -30;
        } else {
            itemRestX = +30;
        }

        item.setX(itemRestX);
        item.setY(itemRestY);

        // Forces the steal state, which shows the carrying top animation.
        setState(stealState, true);
    }

    /**
     * An empty body, so the tuyul never reverses on its own.
     */
    @Override
    public void turnAround() {
    }

    @Override
    public int getKind() {
        return 10;
    }
}
