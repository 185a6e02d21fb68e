/*
 * Runs an enemy that patrols and chases, and while chasing polls whether the target is below it
 * within range and angle to start a spit attack. Each state's enter listener plays its Spine
 * animation. After an attack, a laugh or a hit it returns to patrol: forced when the animation
 * completes, or requested after a delay for a hit. The spit animation's named events are fired
 * again under the three public event ids and carry the target. patrolSpeed is swapped between
 * patrol and chase speeds on state entry and caps velocity in steerToward. Level 5 and up widens
 * the spit range and shortens its timers.
 */
package game.enemy;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.events.IdGenerator;
import app.screen.BaseScreen;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class PalasikEnemy extends ChasingEnemy {
    /**
     * Starts at 0; the constructor lowers it to -350 for level 5 and up.
     */
    protected float minVerticalSpeed;
    /**
     * Each id, taken from IdGenerator, matches one named animation event and is fired with the
     * current target.
     */
    public static final int ludah1Event = IdGenerator.nextId();
    public static final int ludah2Event = IdGenerator.nextId();
    public static final int ludah3Event = IdGenerator.nextId();
    private AnimState spitAttackState = new AnimState("attack_ludah");
    /**
     * Copied into the inherited patrolSpeed when chase or patrol is entered; the chase value
     * becomes 300 at level 5 and up.
     */
    private float chaseSpeed2 = 200.0F;
    private float patrolSpeed2 = 100.0F;
    /**
     * Counts down during chase to the next spit check; after a spit it holds the level's longer
     * cooldown.
     */
    private float spitCooldown;

    public PalasikEnemy(BaseEnemy.SpawnData spawn) {
        super(spawn);

        this.setTransform(false);
        this.setBodySize(32.0F, 100.0F);
        this.addActor(this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/palasik.skel")));
        // The bone named bone4 is stored as dizzyAttach.
        this.dizzyAttach = this.animation.findBone("bone4");
        this.animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String eventId) {
                // Events that arrive with no target are dropped, and names other than the three
                // are ignored.
                if (PalasikEnemy.this.target != null) {
                    if (eventId.equals("ludah1")) {
                        PalasikEnemy.this.fireEvent(PalasikEnemy.ludah1Event, new BaseScreen.ScreenData(PalasikEnemy.this.target));
                    } else if (eventId.equals("ludah2")) {
                        PalasikEnemy.this.fireEvent(PalasikEnemy.ludah2Event, new BaseScreen.ScreenData(PalasikEnemy.this.target));
                    } else if (eventId.equals("ludah3")) {
                        PalasikEnemy.this.fireEvent(PalasikEnemy.ludah3Event, new BaseScreen.ScreenData(PalasikEnemy.this.target));
                    }

                }
            }
        });
        // Adds transitions from attacked to patrol, from chase and patrol into the spit attack,
        // and from patrol into laugh.
        this.attackedState.addTransition(this.patrolState);
        this.chaseState.addTransition(this.spitAttackState);
        this.patrolState.addTransition(this.spitAttackState);
        this.patrolState.addTransition(this.laughState);
        this.patrolState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                // patrolSpeed also serves as the velocity cap in steerToward, so entering patrol
                // or chase sets how fast steering can go.
                PalasikEnemy.this.patrolSpeed = PalasikEnemy.this.patrolSpeed2;
                PalasikEnemy.this.animation.setAnimation("patrol", true, 1.0F);
            }
        });
        this.chaseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                PalasikEnemy.this.patrolSpeed = PalasikEnemy.this.chaseSpeed2;
                PalasikEnemy.this.animation.setAnimation("chase", true, 1.0F);
            }
        });
        this.attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                // Both attacks stop the enemy in place and force patrol once their animation
                // completes.
                PalasikEnemy.this.setVelocityX(0.0F);
                PalasikEnemy.this.setVelocityY(0.0F);
                PalasikEnemy.this.animation.setAnimationWithListener("attack", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        PalasikEnemy.this.setState(PalasikEnemy.this.patrolState, true);
                    }
                });
            }
        });
        this.spitAttackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                PalasikEnemy.this.setVelocityX(0.0F);
                PalasikEnemy.this.setVelocityY(0.0F);
                // The ludah1 to ludah3 events handled above are expected to arrive while this
                // animation plays.
                PalasikEnemy.this.animation.setAnimationWithListener("attack2", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        PalasikEnemy.this.setState(PalasikEnemy.this.patrolState, true);
                    }
                });
                PalasikEnemy.this.playSound("enemy6_attack");
            }
        });
        this.attackedState.setEnterListener(new AnimState.EnterListener() {
            private void resumePatrol() {
                PalasikEnemy.this.setStateNoForce(PalasikEnemy.this.patrolState);
            }

            @Override
            public void onEnter(int prevId) {
                PalasikEnemy.this.animation.setAnimation("attacked", false, 1.0F);
                AnimState.EnterListener self = this;
                // After 0.5 seconds this requests patrol through the non-forcing setter, unlike
                // the other listeners, which force it.
                PalasikEnemy.this.scheduler.addOneShot(0.5F, () -> {
                    resumePatrol();
                });
            }
        });
        this.dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                PalasikEnemy.this.triggerFade();
                // The death animation's completion callback is empty.
                PalasikEnemy.this.animation.setAnimationWithListener("died", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                });
                PalasikEnemy.this.playSound("enemy6_die");
            }
        });
        this.laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                PalasikEnemy.this.animation.setAnimationWithListener("laugh", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        PalasikEnemy.this.setState(PalasikEnemy.this.patrolState, true);
                    }
                });
                PalasikEnemy.this.playSound("enemy6_laugh");
            }
        });
        this.dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                PalasikEnemy.this.animation.setAnimation("dizzy", true, 1.0F);
            }
        });
        // The check only raises the field to -350 when it is above that, so a value already lower
        // is kept.
        if (spawn.level >= 5) {
            this.chaseSpeed2 = 300.0F;
            if (this.minVerticalSpeed > -350.0F) {
                this.minVerticalSpeed = -350.0F;
            }
        }

    }

    /**
     * Requires the target to be below, with a level-dependent distance range, within 80 degrees of
     * straight down, and reachable according to the level screen. It overwrites the shared
     * steerVector, which steerToward also uses.
     */
    private boolean canSpitAtPlayer() {
        this.steerVector.set(this.target.getX() - this.getX(), this.target.getY() - this.getY());
        float minDistance;
        float maxDistance;
        if (this.getLevel() >= 5) {
            minDistance = 50.0F;
            maxDistance = 450.0F;
        } else {
            minDistance = 100.0F;
            maxDistance = 300.0F;
        }

        // Distances are compared squared. At level 3, a target 250 away gives 62500, which lies
        // between 100 squared (10000) and 300 squared (90000), so it passes.
        if (this.steerVector.y < 0.0F && this.steerVector.len2() < maxDistance * maxDistance && this.steerVector.len2() > minDistance * minDistance) {
            Vector2 dir = new Vector2(0.0F, -1.0F);
            // Mirroring x to non-negative gives the same angle for a target on either side. A
            // target exactly below gives 0 and fails the strict check that follows.
            if (this.steerVector.x < 0.0F) {
                this.steerVector.x = -this.steerVector.x;
            }

            float angle = this.steerVector.angleDeg(dir);
            if (angle > 0.0F && angle < 80.0F && this.getLevelScreen().canReach(this, this.target, 10, maxDistance)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onAttackStart() {
        super.onAttackStart();
        // At level 5 and up, the next spit check comes 0.1 seconds after an attack starts.
        if (this.getLevel() >= 5) {
            this.spitCooldown = 0.1F;
        }

    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        // Running out of stamina delays the next attack by 1 second.
        this.setAttackCooldown(1.0F);
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        this.playSound("enemy6_show");
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        if (this.state == this.chaseState && this.target != null) {
            this.spitCooldown -= delta;
            if (this.spitCooldown < 0.0F) {
                // A failed check retries after 0.3 seconds, or 0.1 at level 5 and up.
                this.spitCooldown = 0.3F;
                if (this.getLevel() >= 5) {
                    this.spitCooldown = 0.1F;
                }

                if (this.canSpitAtPlayer()) {
                    // A successful check sets the cooldown by level: 4 seconds at level 1, 3 at 2,
                    // 2 at 3, 1.5 at 4 and 1 at 5 and up. Any other level keeps 5. The cooldown is
                    // set before the switch is requested.
                    this.spitCooldown = 5.0F;
                    if (getLevel() == 1) {
                        this.spitCooldown = 4.0F;
                    } else if (getLevel() == 2) {
                        this.spitCooldown = 3.0F;
                    } else if (getLevel() == 3) {
                        this.spitCooldown = 2.0F;
                    } else if (getLevel() == 4) {
                        this.spitCooldown = 1.5F;
                    } else if (getLevel() >= 5) {
                        this.spitCooldown = 1.0F;
                    }

                    this.setStateNoForce(this.spitAttackState);
                }
            }
        }

    }

    @Override
    protected void updateTilt() {
        super.updateTilt();
        // In patrol, a lastHitTimer under 1 is reset to 1 and plays the alert with 70% odds, so
        // the alert returns only after inherited code lowers the timer again.
        if (this.state == this.patrolState && this.lastHitTimer < 1.0F) {
            this.lastHitTimer = 1.0F;
            if (MathUtils.random(0.0F, 1.0F) < 0.7F) {
                this.playAlert();
            }
        }
    }

    @Override
    protected void steerToward(GameActor actor, float bias) {
        // Steers toward the target's top rather than its base. The push has length bias times
        // 1000, so a bias of 0.01 adds 10 units. The result is clamped to patrolSpeed, so during a
        // chase at 200 a velocity of 210 is cut back to 200.
        if (actor == this.target) {
            this.steerVector.set(actor.getX(), actor.getTop());
            this.steerVector.sub(this.getX(), this.getY());
            this.steerVector.setLength(bias * 1000.0F);
            Vector2 velocity = this.getVelocity();
            velocity.add(this.steerVector);
            float limit = this.patrolSpeed;
            if (velocity.len2() > limit * limit) {
                velocity.setLength(limit);
            }

            this.setVelocity(velocity);
        } else {
            super.steerToward(actor, bias);
        }

    }

    @Override
    public int getKind() {
        // Returns kind id 6; GendutEnemy uses 20.
        return 6;
    }
}
