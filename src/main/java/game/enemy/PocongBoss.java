/*
 * Drives a boss enemy layered on the RevivableEnemy state machine. The constructor wires Spine
 * animation events and per-state enter and exit listeners. updateBehavior counts down cooldowns
 * and every two seconds calls updateAttackAI, which picks one move in a fixed priority order:
 * laser, slide, bullets, mask wave, dash, then a forward walk. Health thresholds crossed in
 * onHealthChanged unlock phases: a flying helper brings a mask or laser glasses, a bullet phase
 * turns on, and jump or target-lock flags wait for the next AI tick. Each frame, update re-anchors
 * a head hitbox and the laser beam to the head bone, and many effects end through scheduler
 * one-shots.
 */
package game.enemy;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.RandomOffsets;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BigLaserBeam;
import app.game4.GameSettings;
import app.game4.LaserBeam;
import app.game4.SoundManager;
import app.spine.SpineActor;
import effects.BoneStepEffect;
import game.item.Pickup;
import game.level.AttachedSmokeBomb;
import game.level.FlameActor;
import game.level.SmokeBombMover;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class PocongBoss extends RevivableEnemy {
    protected float dashSpeed;
    protected float retreatSpeed;

    /**
     * Event ids taken once per class load; FALL_EVENT is fired from onCollision when the boss is
     * below y = -800, and LASER_EVENT when startLaser adds the beam to the world.
     */
    public static final int FALL_EVENT = IdGenerator.nextId();
    public static final int LASER_EVENT = IdGenerator.nextId();

    /**
     * Boss-only states; the constructor makes slide, laser and bullet states reachable from idle
     * and landing, and each returns to idle through its animation's complete listener (slide goes
     * through slide_end first).
     */
    private final AnimState slideState = new AnimState("slide");
    private final AnimState slideEndState = new AnimState("slide_end");
    private final AnimState laserState = new AnimState("laser");
    private final AnimState attackBulletState = new AnimState("attack_bullet");
    /**
     * Seconds until the next laser; counted down only while hasLaserGlasses, set to 2 when glasses
     * id 2 are put on and to 8–13 after each accepted laser.
     */
    private float glassesCooldown;
    /**
     * Seconds until tryDash may fire again; tryMeleeAttack zeroes it to force an immediate dash at
     * close range.
     */
    private float dashCooldown;
    private boolean hasLaserGlasses;
    /**
     * Reset to 5–7 seconds after each accepted slide and counted down in updateBehavior whatever
     * the state.
     */
    private float slideCooldown;
    /**
     * Ten-second gap between mask wave attacks; decremented only while the mask is worn, so it
     * stays frozen while the mask is off.
     */
    private float maskCooldown;
    private boolean hasMask;
    /**
     * Hero found by findTargetActor; while non-null the AI only walks toward it, and a ten-second
     * one-shot clears it.
     */
    private GameActor targetActor;
    /**
     * Hitbox owned by the boss, created in refresh, moved to the head each frame in update and
     * destroyed in onRemoved.
     */
    private Hitbox shadowActor;
    /**
     * Set in onHealthChanged when a threshold is crossed and consumed by the next updateAttackAI;
     * both are cleared again if a KuntiFlyer is in the world.
     */
    private boolean pendingTargetLock;
    /**
     * Turned on once health drops past 76% and not turned off in this class; gates
     * tryBulletAttack.
     */
    private boolean hasBulletPhase;
    private boolean pendingJump;
    /**
     * Next summon pattern for shootFirePattern, cycling 1, 2, 3, 1 and so on.
     */
    private int attackPattern = 1;
    /**
     * One beam reused for every laser; whether it has a world decides if startLaser adds it and if
     * stopLaser does anything.
     */
    private LaserBeam laserEffect = new BigLaserBeam(0);
    /**
     * Countdown to the next updateAttackAI call; starting at 1 puts the first decision one second
     * after spawn.
     */
    private float attackTimer;
    /**
     * Scratch vector reused when launching projectiles, so no vector is allocated per shot.
     */
    private final Vector2 tmpVelocity = new Vector2();
    private boolean slideEnabled;
    private boolean dashEnabled;
    /**
     * Polls tryMeleeAttack every 0.1 s while dashing is enabled.
     */
    private float meleeCheckTimer;
    private float bulletCooldown;
    /**
     * Stamina ratio at the end of the previous onHealthChanged; healthCrossed compares against it
     * so each threshold fires only on the change that crosses it.
     */
    private float lastHealthRatio;

    /**
     * Sets movement and damage tuning, loads the Spine skeleton and sounds, wires animation events
     * and state listeners, and schedules two one-shot callbacks.
     */
    public PocongBoss(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        maxSpeed = 500.0f;
        dashSpeed = 2000;
        retreatSpeed = 1000;

        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());

        damageScale = 0.5f;

        setMaxStamina(120);
        boolean debugEnabled = GameSettings.debugEnabled;
        // Seeds the threshold tracker with the full starting ratio, so the first hit can cross the
        // upper thresholds.
        lastHealthRatio = getStaminaRatio();

        animation = new SpineActor(AssetFiles.resolveFile("anim/pocong_boss.atlas"), AssetFiles.resolveFile("anim/pocong_boss.skel"));
        animation.setScale(1.15f);
        animation.setY(0);
        addActor(animation);
        // Bone used in update as the anchor for the head hitbox and the laser beam.
        headBone = animation.getSkeleton().findBone("bone3");

        SoundManager.getInstance().load("pg.ogg");
        SoundManager.getInstance().load("pg2.ogg");
        SoundManager.getInstance().load("pg_laugh.ogg");
        SoundManager.getInstance().load("pg_die.ogg");

        // Runs after the animation is added, because it resets the animation's y as well as the
        // body size.
        placeOnGround();

        // Animation events time each move: slide starts the sliding push and lowers the body,
        // laser and laser_end open and close the beam, and bullet fires the two flames.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("slide")) {
                    // Push direction follows facing: scaleX below zero means facing left, giving
                    // vx = -1200.
                    float vx = PocongBoss.this.getScaleX() < 0 ? -1200 : 1200;
                    // Low friction lets the 1200 push carry; the slide state's exit listener sets
                    // it to 0.8.
                    PocongBoss.this.frictionCoeff = 0.03f;
                    PocongBoss.this.setVelocityX(vx);
                    // Resizes the body to the short box and lifts the sprite by 50 while keeping
                    // the bottom in place for the slide.
                    placeRaised();
                } else if (name.equals("laser")) {
                    startLaser();
                } else if (name.equals("laser_end")) {
                    stopLaser();
                } else if (name.equals("bullet")) {
                    fireBullets();
                }
            }
        });
        // Registers slide, laser and bullet states as reachable from idle and landing.
        idleState.addTransition(slideState);
        landingState.addTransition(slideState);
        idleState.addTransition(laserState);
        landingState.addTransition(laserState);
        idleState.addTransition(attackBulletState);
        landingState.addTransition(attackBulletState);
        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimationWithListener("laugh", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                SoundManager.getInstance().playFile("pg_laugh.ogg");
            }
        });
        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimation("idle", true, 1.0f);
            }
        });
        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                // A previous state id of 1 picks the attack2 clip; any other id plays attack.
                String animName = prevStateId == 1 ? "attack2" : "attack";
                animation.setAnimationWithListener(animName, false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                // Half the time a grunt plays, split evenly between two files, so each file has a
                // 25% chance per attack.
                if (MathUtils.randomBoolean()) {
                    if (MathUtils.randomBoolean()) {
                        SoundManager.getInstance().playFile("pg.ogg");
                    } else {
                        SoundManager.getInstance().playFile("pg2.ogg");
                    }
                }
            }
        });
        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                String animName = prevStateId == 1 ? "attacked2" : "attacked";
                animation.setAnimation(animName, false, 1.0f);
            }
        });
        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimation("dying", false, 1.0f);
                SoundManager.getInstance().playFile("pg_die.ogg");
            }
        });
        jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimation("jump", false, 1.0f);
                // Zero friction during the jump keeps the horizontal velocity set by the AI for
                // the whole arc; the exit listener restores 0.05.
                PocongBoss.this.frictionCoeff = 0;
            }
        });
        jumpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                PocongBoss.this.frictionCoeff = 0.05f;
            }
        });
        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimationWithListener("landing", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimationWithListener("laugh", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                SoundManager.getInstance().playFile("pg_laugh.ogg");
            }
        });

        slideState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimation("slide", false, 1.0f);
            }
        });
        slideState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // High friction brakes what is left of the slide, and placeOnGround restores the
                // standing body.
                frictionCoeff = 0.8f;
                placeOnGround();
            }
        });
        slideEndState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimationWithListener("slide_end", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        laserState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                // Stops horizontal motion so the beam fires from a fixed spot.
                setVelocityX(0);
                animation.setAnimationWithListener("laser", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        laserState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Removes the beam even when the laser state is left before the laser_end event
                // arrives.
                stopLaser();
            }
        });
        attackBulletState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevStateId) {
                animation.setAnimationWithListener("attack_bullet", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        attackTimer = 1;
        slideEnabled = true;
        dashEnabled = true;
        scheduler.addOneShot(2, () -> {
            onLaserTimeout();
        });
        scheduler.addOneShot(6, () -> {
            onDashTimeout();
        });
    }

    /**
     * Fires only with a hittable target, glasses worn and their cooldown over; the 8–13 s cooldown
     * is set only if the state change is accepted, so a refused change leaves the laser ready for
     * the next tick.
     */
    private boolean tryLaser() {
        if (target == null) return false;
        if (!target.canReceiveHit()) return false;
        if (!hasLaserGlasses) return false;
        if (glassesCooldown > 0) return false;
        if (setStateNoForce(laserState)) {
            glassesCooldown = MathUtils.random(8.0f, 13.0f);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pushes the boss forward at 600 toward a target it faces within 400 units; e.g. dx = 120 with
     * scaleX = -1 means the target is behind, so it returns false. The 3–10 s cooldown is set and
     * true returned even when canMove is false, so a blocked dash still uses the turn.
     */
    private boolean tryDash() {
        if (!dashEnabled) return false;
        if (dashCooldown > 0) return false;
        if (target == null) return false;
        if (!target.canReceiveHit()) return false;
        float dx = target.getX() - getX();
        if (dx > 0 && getScaleX() < 0) return false;
        if (dx < 0 && getScaleX() > 0) return false;
        if (Math.abs(dx) > 400) return false;
        if (canMove()) {
            setVelocityX(getScaleX() < 0 ? -600 : 600);
        }
        dashCooldown = MathUtils.random(3.0f, 10.0f);
        return true;
    }

    /**
     * Fallback move: walks forward in the facing direction at 300 when movement is allowed.
     */
    private void retreat() {
        if (canMove()) {
            setVelocityX(getScaleX() < 0 ? -300 : 300);
        }
    }

    /**
     * Uses the same facing check as tryDash but a 500-unit range. On acceptance it schedules
     * endSlide 0.9 s later and sets a 5–7 s cooldown; a refused state change leaves the cooldown
     * untouched.
     */
    private boolean trySlide() {
        if (!slideEnabled) return false;
        if (target == null) return false;
        if (!target.canReceiveHit()) return false;
        float dx = target.getX() - getX();
        if (dx > 0 && getScaleX() < 0) return false;
        if (dx < 0 && getScaleX() > 0) return false;
        if (Math.abs(dx) > 500) return false;
        if (slideCooldown <= 0) {
            if (setStateNoForce(slideState)) {
                PocongBoss self = this;
                scheduler.addOneShot(0.9f, () -> self.endSlide());
                slideCooldown = MathUtils.random(5.0f, 7.0f);
                return true;
            }
        }
        return false;
    }

    // Throws three smoke bombs carrying summoned enemies; the summon set cycles through three patterns.
    private void shootFirePattern() {
        // Post-increment uses the current pattern and wraps the counter from 4 back to 1, giving
        // 1, 2, 3, 1 across calls.
        int pattern = attackPattern++;
        if (attackPattern > 3) {
            attackPattern = 1;
        }
        int count = 3;
        // Three launch angles in the -120 to -60 degree range, a fan pointing downward.
        RandomOffsets angles = new RandomOffsets(-120, -60, count, 10);
        for (int i = 0; i < count; i++) {
            BaseEnemy healthItem;
            BaseEnemy.SpawnData spawnData = new BaseEnemy.SpawnData();
            spawnData.level = 5;
            if (pattern == 1) {
                if (i == 0) {
                    spawnData.tags = new int[]{1, 2};
                } else if (i == 1) {
                    spawnData.tags = new int[]{3};
                } else {
                    spawnData.tags = new int[]{4};
                }
                healthItem = new PocongEnemy(spawnData);
            } else if (pattern == 2) {
                // Pattern 2 makes the middle bomb a LaserEnemy and the outer two NinjaEnemy, all
                // with tag 3.
                BaseEnemy enemy = null;
                if (i == 0) {
                    spawnData.tags = new int[]{3};
                    enemy = null;
                } else if (i == 1) {
                    spawnData.tags = new int[]{3};
                    enemy = new LaserEnemy(spawnData, 1);
                } else {
                    spawnData.tags = new int[]{3};
                    enemy = null;
                }
                if (enemy == null) {
                    enemy = new NinjaEnemy(spawnData);
                }
                healthItem = enemy;
            } else if (pattern == 3) {
                if (i == 0) {
                    spawnData.tags = new int[]{1};
                } else if (i == 1) {
                    spawnData.tags = new int[]{2};
                } else {
                    spawnData.tags = new int[]{1};
                }
                healthItem = new MummyEnemy(spawnData);
            } else {
                healthItem = null;
            }
            if (healthItem != null) {
                // Only the middle mummy of pattern 3 carries an extra pickup.
                if (pattern == 3) {
                    if (i == 1) {
                        healthItem.addSpawnItem(Pickup.create(1, null));
                    }
                }
            }
            // Each summon rides an invisible (alpha 0) smoke bomb placed 30 units from the boss
            // along its angle and launched at speed 600; e.g. angle -90 starts it 30 below the
            // boss moving straight down at 600.
            AttachedSmokeBomb smokeBomb = new AttachedSmokeBomb(healthItem);
            smokeBomb.getColor().a = 0;
            scratchVector.set(30, 0);
            scratchVector.rotateDeg(angles.getValues()[i]);
            smokeBomb.setX(getX() + scratchVector.x);
            smokeBomb.setY(getY() + scratchVector.y);
            tmpVelocity.set(scratchVector);
            tmpVelocity.setLength(600);
            smokeBomb.setVelocity(tmpVelocity);
            getWorld().addActor(smokeBomb);
        }
    }

    /**
     * Same launch as shootFirePattern, but with three plain SmokeBombMovers over a wider -150 to
     * -30 degree fan.
     */
    private void shootAttack() {
        int count = 3;
        RandomOffsets angles = new RandomOffsets(-150, -30, count, 10);
        for (int i = 0; i < count; i++) {
            SmokeBombMover mover = new SmokeBombMover();
            mover.getColor().a = 0;
            scratchVector.set(30, 0);
            scratchVector.rotateDeg(angles.getValues()[i]);
            mover.setX(getX() + scratchVector.x);
            mover.setY(getY() + scratchVector.y);
            tmpVelocity.set(scratchVector);
            tmpVelocity.setLength(600);
            mover.setVelocity(tmpVelocity);
            getWorld().addActor(mover);
        }
    }

    /**
     * Returns early when the beam has no world; both the laser_end event and laserState's exit
     * listener call it. The flame is disposed 0.91 s after the beam is destroyed, through
     * stopLaserEffect.
     */
    private void stopLaser() {
        if (laserEffect == null || laserEffect.getWorld() == null) return;
        laserEffect.stopFlame();
        laserEffect.destroy();
        PocongBoss self = this;
        scheduler.addOneShot(0.91f, () -> self.stopLaserEffect());
    }

    /**
     * Runs from trySlide's 0.9 s one-shot; it switches to slide_end only if still sliding, so a
     * state entered meanwhile is kept, but velocity is zeroed either way.
     */
    private void endSlide() {
        if (state == slideState) {
            setState(slideEndState, true);
        }
        setVelocityX(0);
    }

    private float getAttackInterval() {
        return 2;
    }

    /**
     * One flame straight ahead at 600 and one at 700 rotated 30 degrees; scratchVector is set
     * again before each shot because fireBullet may negate its x.
     */
    private void fireBullets() {
        scratchVector.set(600, 0);
        fireBullet(scratchVector);
        scratchVector.set(700, 0);
        scratchVector.rotateDeg(30);
        fireBullet(scratchVector);
    }

    /**
     * Adds the beam only if it has no world yet, with the boss as its target and one z step above
     * the boss, and fires LASER_EVENT for that start.
     */
    private void startLaser() {
        if (laserEffect.getWorld() == null) {
            laserEffect.reset();
            laserEffect.setX(getX());
            laserEffect.setY(getY());
            getWorld().addActor(laserEffect);
            laserEffect.setZIndex(getZIndex() + 1);
            laserEffect.setTarget(this);
            act(0);
            fireEvent(LASER_EVENT);
        }
        scheduler.addTween(3, 10012233, () -> onLaserFlashEnd());
    }

    /**
     * True only for the change that takes the ratio from above the threshold to at or below it;
     * e.g. 0.62 to 0.58 crosses 0.6, but a later 0.58 to 0.55 does not.
     */
    private boolean healthCrossed(float ratio) {
        return lastHealthRatio > ratio && getStaminaRatio() <= ratio;
    }

    /**
     * Hides the boss and throws the summon bombs; endCameo, scheduled 10 s after the jump
     * decision, shows it again.
     */
    private void startCameo() {
        setHidden(true);
        shootFirePattern();
    }

    private void endCameo() {
        setHidden(false);
    }

    private void spawnWaveAttack() {
        shootAttack();
    }

    private static void onLaserTimeout() {
    }

    private static void onDashTimeout() {
    }

    private void restoreAfterSpecial() {
        triggerFade();
    }

    private void stopLaserEffect() {
        laserEffect.disposeFlame();
    }

    private static void onLaserFlashEnd() {
    }

    /**
     * Takes off the mask and throws five faint (alpha 0.3), non-colliding mask pieces from 65
     * above the boss. Each piece has a fixed offset that is mirrored in x when facing left; pieces
     * fly backward at 500–600 (negative vx when facing right), spin at up to 800 and are destroyed
     * after 0.3–0.6 s.
     */
    private void spawnMaskDebris() {
        System.out.println("remove mask");
        setMask(false);
        float initialX = getX();
        float initialY = getY() + 65;
        for (int i = 1; i <= 5; i++) {
            Actor partImage = ImageFactory.atlasImage(Atlases.levelAtlas, "mask_d" + i);
            GameActor debrisActor = new GameActor();
            debrisActor.setTransform(true);
            debrisActor.getColor().a = 0.3f;
            debrisActor.setCollidable(false);
            debrisActor.addActor(partImage);
            partImage.setX(-partImage.getWidth() / 2);
            partImage.setY(-partImage.getHeight() / 2);
            if (i == 1) {
                debrisActor.setY(6);
                debrisActor.setX(4);
            } else if (i == 2) {
                debrisActor.setY(-8);
                debrisActor.setX(4);
            } else if (i == 3) {
                debrisActor.setY(-19);
                debrisActor.setX(13);
            } else if (i == 4) {
                debrisActor.setY(10);
                debrisActor.setX(-22);
            } else if (i == 5) {
                debrisActor.setY(-12);
                debrisActor.setX(-20);
            }
            float vx = MathUtils.random(500, 600);
            float vy = MathUtils.random(0, 300);
            debrisActor.setY(debrisActor.getY() + initialY);
            if (getScaleX() > 0) {
                vx = -vx;
                debrisActor.setX(debrisActor.getX() + initialX);
            } else {
                debrisActor.setX(-debrisActor.getX() + initialX);
            }
            debrisActor.setVelocity(vx, vy);
            debrisActor.setAngularVelocity(MathUtils.random(-800, 800));
            getWorld().addActor(debrisActor);
            scheduler.addOneShot(MathUtils.random(0.3f, 0.6f), debrisActor::destroy);
        }
    }

    /**
     * Switches visibility, alpha and collision together and zeroes velocity in both cases, so a
     * hidden boss stays put and takes part in no collisions.
     */
    private void setHidden(boolean flag) {
        if (flag) {
            setVisible(false);
            setVelocity(0, 0);
            getColor().a = 0;
            setCollidable(false);
        } else {
            setVisible(true);
            setVelocity(0, 0);
            getColor().a = 1;
            setCollidable(true);
        }
    }

    /**
     * After the base update, re-anchors the hitbox and the beam to the head bone.
     */
    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        if (shadowActor != null) {
            shadowActor.setX(getX());
            shadowActor.setY(getY());
            // Subtracting 90 turns the bone rotation into the angle for the (0, 30) offset; e.g. a
            // bone rotation of 90 leaves the offset unrotated, 30 straight above the bone.
            float rotation = headBone.getRotation() - 90;
            scratchVector.set(0, 30);
            scratchVector.rotateDeg(rotation);
            float offsetX = getX() + headBone.getWorldX() + scratchVector.x;
            // When facing left the skeleton is mirrored, so the bone x and offset x are subtracted
            // from the boss x instead of added.
            if (getScaleX() < 0) {
                offsetX = getX() - headBone.getWorldX() - scratchVector.x;
            }
            float offsetY = getY() + headBone.getWorldY() + scratchVector.y;
            shadowActor.setX(offsetX);
            shadowActor.setY(offsetY);
        }
        if (laserEffect != null && laserEffect.getParent() != null) {
            scratchVector.x = 20;
            scratchVector.y = 38;
            float rotation = headBone.getRotation() - 90;
            scratchVector.rotateDeg(rotation);
            // Holds the beam rotation: the head angle when facing right and its mirror 180 - angle
            // when facing left, e.g. 10 becomes 170.
            float laserY = rotation;
            if (getScaleX() < 0) {
                laserY = 180 - rotation;
            }
            float offsetX = getX() + headBone.getWorldX() + scratchVector.x;
            if (getScaleX() < 0) {
                offsetX = getX() - headBone.getWorldX() - scratchVector.x;
            }
            laserEffect.setX(offsetX);
            laserEffect.setY(getY() + headBone.getWorldY() + scratchVector.y);
            laserEffect.setRotation(laserY);
        }
    }

    /**
     * Keeps the feet in place: reads the bottom before resizing the body, then centres y at bottom
     * + height / 2; e.g. with a resulting height of 200 and bottom 0, y becomes 100.
     */
    private void placeOnGround() {
        float groundY = getBottom();
        setBodySize(45, 200, 45);
        setY(groundY + getHeight() / 2);
        animation.setY(0);
    }

    /**
     * Same feet-preserving resize with the shorter body, and the sprite lifted by 50 so it still
     * meets the ground.
     */
    private void placeRaised() {
        float groundY = getBottom();
        setBodySize(45, 100, 45);
        setY(groundY + getHeight() / 2);
        animation.setY(50);
    }

    /**
     * Id 0 removes the glasses attachment and any other id shows glasses with that number; only id
     * 2 arms the laser, with a 2 s wait before the first shot, and every other id disarms it.
     */
    private void setGlasses(int id) {
        if (id == 0) {
            animation.getSkeleton().setAttachment("glasses", null);
        } else {
            animation.getSkeleton().setAttachment("glasses", "pocong_boss/glasses" + id);
        }
        hasLaserGlasses = false;
        if (id == 2) {
            hasLaserGlasses = true;
            glassesCooldown = 2;
        }
    }

    /**
     * Keeps the flag and the skeleton's mask attachment in step.
     */
    private void setMask(boolean hasMask) {
        this.hasMask = hasMask;
        if (hasMask) {
            animation.getSkeleton().setAttachment("mask", "pocong_boss/mask");
        } else {
            animation.getSkeleton().setAttachment("mask", null);
        }
    }

    /**
     * While alive, a target above the boss turns the result into 1; after death the result passes
     * through unchanged.
     */
    @Override
    public void onAttackHit(GameActor other, int attackResult) {
        super.onAttackHit(other, isDead() ? attackResult : (other.getY() > getY() ? 1 : attackResult));
    }

    /**
     * Three seconds after stamina runs out, restoreAfterSpecial starts the fade.
     */
    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        PocongBoss self = this;
        scheduler.addOneShot(3, () -> self.restoreAfterSpecial());
    }

    /**
     * Slide, slide end, laugh and laser states never count as facing away, whatever the base class
     * decides.
     */
    @Override
    protected boolean isFacingAway() {
        if (state == slideState) return false;
        if (state == slideEndState) return false;
        if (state == laughState) return false;
        if (state == laserState) return false;
        return super.isFacingAway();
    }

    /**
     * Takes the first Hero in the world's actor list; when a target is held, the lock is cleared
     * after 10 s.
     */
    private void findTargetActor() {
        Array entities = getWorld().getActors();
        for (int i = 0; i < entities.size; i++) {
            GameActor entity = (GameActor) entities.get(i);
            if (entity instanceof Hero) {
                targetActor = entity;
                break;
            }
        }
        if (targetActor != null) {
            PocongBoss self = this;
            scheduler.addOneShot(10, () -> self.clearTarget());
        }
    }

    private void clearTarget() {
        targetActor = null;
    }

    /**
     * Counts down each cooldown by deltaTime; the glasses, mask and bullet cooldowns pause while
     * their feature is off. A cooldown can dip slightly below zero, and the try methods only test
     * for > 0.
     */
    @Override
    protected void updateBehavior(float deltaTime) {
        super.updateBehavior(deltaTime);
        if (slideCooldown > 0) {
            slideCooldown -= deltaTime;
        }
        if (dashCooldown > 0) {
            dashCooldown -= deltaTime;
        }
        attackTimer -= deltaTime;
        // One AI decision every getAttackInterval seconds; at 60 fps, 2 s is about every 120
        // frames.
        if (attackTimer < 0) {
            attackTimer = getAttackInterval();
            updateAttackAI();
        }
        if (dashEnabled) {
            meleeCheckTimer -= deltaTime;
            // Close-range check every 0.1 s, so a target stepping within 150 units is answered
            // faster than the two-second AI tick.
            if (meleeCheckTimer < 0) {
                meleeCheckTimer = 0.1f;
                tryMeleeAttack();
            }
        }
        if (hasLaserGlasses) {
            if (glassesCooldown > 0) {
                glassesCooldown -= deltaTime;
            }
        }
        if (hasMask) {
            if (maskCooldown > 0) {
                maskCooldown -= deltaTime;
            }
        }
        if (hasBulletPhase) {
            if (bulletCooldown > 0) {
                bulletCooldown -= deltaTime;
            }
        }
    }

    /**
     * A pending target lock is handled before a pending jump, so at most one runs per tick. The
     * jump waits for a target and a state that can go to jumpState, then sets vx = dx / 1.4 (e.g.
     * dx 700 gives 500) and schedules the hide-and-summon cameo at 0.8 s and the return at 10 s.
     */
    private void updateAttackAI() {
        if (pendingTargetLock) {
            pendingTargetLock = false;
            findTargetActor();
        } else if (pendingJump) {
            if (target != null && state.hasTransition(jumpState)) {
                pendingJump = false;
                float targetX = target.getX();
                float vx = (targetX - getX()) / 1.4f;
                if (canMove()) {
                    setVelocityX(vx);
                }
                PocongBoss self = this;
                scheduler.addOneShot(0.8f, () -> self.startCameo());
                scheduler.addOneShot(10, () -> self.endCameo());
            }
        }
        // While a Hero is locked, the boss only walks toward it and makes no other move this tick.
        if (targetActor != null) {
            if (state.hasTransition(jumpState)) {
                moveToTarget();
            }
            return;
        }
        // Priority order: laser, slide, bullets (only without the mask), then, when the state
        // allows jumping, mask wave, dash and finally the forward walk.
        if (tryLaser()) return;
        if (trySlide()) return;
        if (!hasMask) {
            if (tryBulletAttack()) return;
        }
        if (state.hasTransition(jumpState)) {
            if (tryMaskAttack()) return;
            if (tryDash()) return;
            retreat();
        }
    }

    /**
     * Same dx / 1.4 horizontal speed used for the pending jump, aimed at the locked Hero.
     */
    private void moveToTarget() {
        float targetX = targetActor.getX();
        float vx = (targetX - getX()) / 1.4f;
        if (canMove()) {
            setVelocityX(vx);
        }
    }

    /**
     * Needs the bullet phase, a spent 3 s cooldown and a hittable target in front; range is not
     * checked, and the cooldown is set only if the state change is accepted.
     */
    private boolean tryBulletAttack() {
        if (!hasBulletPhase) return false;
        if (bulletCooldown > 0) return false;
        if (target == null) return false;
        if (!target.canReceiveHit()) return false;
        float dx = target.getX() - getX();
        if (dx > 0 && getScaleX() < 0) return false;
        if (dx < 0 && getScaleX() > 0) return false;
        if (setStateNoForce(attackBulletState)) {
            bulletCooldown = 3;
            return true;
        }
        return false;
    }

    /**
     * Within 150 units of a faced target it clears the dash cooldown and calls tryDash, whose
     * checks then all pass since 150 is inside its 400 range.
     */
    private void tryMeleeAttack() {
        if (!state.hasTransition(jumpState)) return;
        if (target == null) return;
        if (!target.canReceiveHit()) return;
        float tx = target.getX() - getX();
        if (tx > 0 && getScaleX() < 0) return;
        if (tx < 0 && getScaleX() > 0) return;
        if (Math.abs(tx) > 150) return;
        dashCooldown = 0;
        tryDash();
    }

    /**
     * Walks toward the target at dx / 1.4 and throws the SmokeBombMover fan 0.6 s later; the 10 s
     * cooldown starts only when movement is allowed, otherwise the move does not count.
     */
    private boolean tryMaskAttack() {
        if (!hasMask) return false;
        if (maskCooldown > 0) return false;
        Actor _target = target;
        if (_target == null) return false;
        float targetX = _target.getX();
        float vx = (targetX - getX()) / 1.4f;
        if (canMove()) {
            setVelocityX(vx);
            PocongBoss self = this;
            scheduler.addOneShot(0.6f, () -> self.spawnWaveAttack());
            maskCooldown = 10;
            return true;
        }
        return false;
    }

    /**
     * Hits from below always get direction 1; hits from above while masked and below 33% stamina
     * shatter the mask into debris before the normal damage runs.
     */
    @Override
    public int attackWithType(GameActor fromActor, float baseDamage, float velocityX, float velocityY, int direction) {
        if (fromActor.getY() < getY()) {
            direction = 1;
        } else {
            if (hasMask) {
                if (getStaminaRatio() < 0.33f) {
                    spawnMaskDebris();
                }
            }
        }
        return super.attackWithType(fromActor, baseDamage, velocityX, velocityY, direction);
    }

    /**
     * While sliding, a CharacterActor is hit through its own attack call with 600 or -600,
     * matching the sign of the boss's x velocity; a Hero target also resets lastHitTimer. Other
     * states use the base behaviour.
     */
    @Override
    public int attackTarget(GameActor target) {
        if (state == slideState) {
            int injury = 0;
            if (target instanceof CharacterActor player) {
                if (getVelocityX() > 0) {
                    injury = player.attack(this, 1, 600, 400);
                } else {
                    injury = player.attack(this, 1, -600, 400);
                }
            }
            if (target instanceof Hero) {
                lastHitTimer = 0;
            }
            return injury;
        }
        return super.attackTarget(target);
    }

    @Override
    public int getKind() {
        return 28;
    }

    /**
     * Silent when dead or masked.
     */
    @Override
    public void playAlert() {
        if (isDead()) return;
        if (hasMask) return;
        super.playAlert();
    }

    /**
     * Each refresh creates a new active 60 by 60 hitbox owned by the boss and adds it to the
     * world; update then moves it to the head.
     */
    @Override
    public void refresh() {
        super.refresh();
        shadowActor = new Hitbox();
        shadowActor.setActive(true);
        shadowActor.setBodySize(60, 60);
        shadowActor.setOwner(this);
        getWorld().addActor(shadowActor);
    }

    @Override
    public Image getIcon() {
        return ImageFactory.atlasImage(Atlases.guiAtlas, "boss9_head");
    }

    /**
     * Below y = -800 it fires FALL_EVENT and spawns a ScorpioEnemy at the boss's x, facing right,
     * with its bottom on the boss's bottom and at the boss's z index.
     */
    @Override
    public void onCollision(Array others) {
        super.onCollision(others);
        if (getY() < -800) {
            fireEvent(FALL_EVENT);
            ScorpioEnemy scorpioActor = new ScorpioEnemy(new BaseEnemy.SpawnData());
            scorpioActor.setX(getX());
            scorpioActor.setScaleX(1);
            float groundY = getBottom();
            scorpioActor.setY(groundY + scorpioActor.getHeight() / 2);
            getWorld().addActor(scorpioActor);
            scorpioActor.setZIndex(getZIndex());
        }
    }

    /**
     * The 0.6 and 0.4 drops are linked by else-if, so one hit crossing both sends only the mask
     * flyer. e.g. 0.7 to 0.44 sends the mask, sets pendingJump (0.66 and 0.45) and
     * pendingTargetLock (0.5).
     */
    @Override
    public void onHealthChanged(float delta) {
        super.onHealthChanged(delta);
        if (healthCrossed(0.6f)) {
            spawnPartDrop(ImageFactory.atlasImage(Atlases.levelAtlas, "mask"), 1);
        } else if (healthCrossed(0.4f)) {
            spawnPartDrop(ImageFactory.atlasImage(Atlases.levelAtlas, "laser_glasses2"), 2);
        }
        if (healthCrossed(0.66f) || healthCrossed(0.45f) || healthCrossed(0.33f)) {
            pendingJump = true;
        }
        if (healthCrossed(0.75f) || healthCrossed(0.5f) || healthCrossed(0.15f)) {
            pendingTargetLock = true;
        }
        if (healthCrossed(0.76f)) {
            hasBulletPhase = true;
        }
        // Phase specials are skipped while a flyer is still in the world
        if (pendingTargetLock || pendingJump) {
            for (Object actor : getWorld().getActors()) {
                if (actor instanceof KuntiFlyer) {
                    pendingJump = false;
                    pendingTargetLock = false;
                    break;
                }
            }
        }
        // Stored last, so every threshold above compares against the ratio from before this
        // change.
        lastHealthRatio = getStaminaRatio();
    }

    /**
     * Spawns a KuntiFlyer just past the left camera edge, 200 above the boss, carrying the part
     * and following the boss at 110. On TYPE_ID the boss hands what it wears (glasses first, else
     * mask) to the flyer in slot 0, then puts on the part named by the flyer's slot: 1 mask, 2
     * glasses.
     */
    private void spawnPartDrop(Image partImage, int tag) {
        KuntiFlyer flyer = new KuntiFlyer();
        OrthographicCamera camera = (OrthographicCamera) getWorld().getCamera();
        // The left screen edge in world units is position.x - zoom * viewportWidth / 2; e.g. x
        // 500, zoom 1, width 800 gives 100, so the flyer starts at 0.
        flyer.setPosition(camera.position.x - camera.zoom * camera.viewportWidth / 2 - 100, getY() + 200);
        getWorld().addActor(flyer);
        flyer.attachImage(partImage, tag);
        flyer.setTarget(PocongBoss.this, 110);
        flyer.setActorListener(new GameActor.ActorListener() {
            @Override
            public void onEvent(GameActor actor, int eventType, BaseScreen.ScreenData arg) {
                if (eventType == KuntiFlyer.TYPE_ID) {
                    int tag = flyer.getSlot();
                    if (hasLaserGlasses) {
                        setGlasses(0);
                        flyer.attachImage(ImageFactory.atlasImage(Atlases.levelAtlas, "laser_glasses2"), 0);
                    } else if (hasMask) {
                        setMask(false);
                        flyer.attachImage(ImageFactory.atlasImage(Atlases.levelAtlas, "mask"), 0);
                    }
                    if (tag == 1) {
                        setMask(true);
                    } else if (tag == 2) {
                        setGlasses(2);
                    }
                }
            }
        });
    }

    /**
     * Spawns a FlameActor 50 in front of the boss at its height; when facing left the given
     * vector's x is negated in place, which is why callers set it again before each call.
     */
    private void fireBullet(Vector2 direction) {
        FlameActor bulletMover = new FlameActor();
        bulletMover.getFlame().getEffect().scaleEffect(2);
        bulletMover.setTarget(this);
        bulletMover.setY(getY());
        if (getScaleX() > 0) {
            bulletMover.setX(getX() + 50);
        } else {
            direction.x = -direction.x;
            bulletMover.setX(getX() - 50);
        }
        bulletMover.setVelocity(direction);
        getWorld().addActor(bulletMover);
    }

    /**
     * After the base wall handling, tries to return to idle and turns the boss around.
     */
    @Override
    public void onWallHit(Array respawnScripts) {
        super.onWallHit(respawnScripts);
        setStateNoForce(idleState);
        setScaleX(-getScaleX());
    }

    /**
     * Destroys the head hitbox along with the boss.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
        if (shadowActor != null) {
            shadowActor.destroy();
        }
    }

}
