/*
 * Drives a melee boss through an animation state machine: the show state laughs and then drops to
 * idle, and from idle the timers in updateBehavior try a step, a dash when the target is close and
 * ahead, or an upward attack when the target falls toward its head. Each action state plays a
 * one-shot Spine animation whose completion forces the state back to idle, and Spine events named
 * step and step2 push the body forward through lungeBy. A separate projectile hitbox is created in
 * onAdded and moved each frame to the tip of a tracked bone. It is enabled only while the dash or
 * upward attack state is active.
 */
package game.enemy;

import app.game4.AssetFiles;
import app.game4.Atlases;
import com.esotericsoftware.spine.Bone;
import effects.BoneStepEffect;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class HontuBoss2
  extends HontuBase
{
    protected float lungeTimer;
    protected float maxRunSpeed;
    protected float maxWalkSpeed;
    private final AnimState laughEventState = new AnimState("laugh_event");
  private AnimState stepState;
  private AnimState dashState;
  private AnimState upAttackState;
  private Projectile attackHitbox;
  /**
   * Seconds left before the next step or dash attempt; both count down only while the boss is
   * idle.
   */
  private float stepTimer;
  private float dashTimer;
  /**
   * Countdown that throttles checkUpAttack to about once every 0.01 seconds while a target exists
   * and the boss is not stunned.
   */
  private float attackCooldown8;
  /**
   * Spine bone whose rotation and world position place the attack hitbox each frame.
   */
  private final Bone trackedBone;
  
  public HontuBoss2(BaseEnemy.SpawnData context) {
    super(context);
    stepState = new AnimState("step");
    dashState = new AnimState("attack_dash");
    upAttackState = new AnimState("attack_up");
    // The first step and dash come sooner (0.3 to 0.7 s) than the 1.4 to 1.5 s used after a step
    // or a successful dash.
    stepTimer = MathUtils.random(0.3F, 0.7F);
    dashTimer = MathUtils.random(0.3F, 0.7F);
    setTransform(false);
    hitDelay = 0.5F;
    setBodySize(60.0F, 150.0F, 45.0F);
    maxRunSpeed = 600.0F;
    maxWalkSpeed = 500.0F;
    damageScale = 0.3F;
    addSpawnItem(new BoneStepEffect());
    addSpawnItem(new BoneStepEffect());
    setMaxStamina(6.0F);
    bodyImage = new Image(cropRegion(640, 640, 192, 256));
    addActor(bodyImage);
    bodyImage.setX(-bodyImage.getWidth() / 2.0F);
    bodyImage.setY(-bodyImage.getHeight() / 2.0F + 47.0F + -60.0F);
    bodyImage.setOrigin(bodyImage.getWidth() / 2.0F, bodyImage.getHeight() / 2.0F);
    animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/hontu1.skel"));
    animation.setY(-29.6F);
    addActor(animation);
    trackedBone = animation.findBone("bone23");
    // Animation events move the body: step adds 400 and step2 adds 1000 to the horizontal speed in
    // the facing direction, through lungeBy.
    animation.setEventListener(new SpineActor.NameCallback() {
        @Override
        public void onEvent(String eventName) {
            if (eventName.equals("step")) {
              HontuBoss2.this.lungeBy(400.0F);
            }
            if (eventName.equals("step2")) {
              HontuBoss2.this.lungeBy(1000.0F);
            }
        }
    });
    // Registers idle and step as the states that dash and the upward attack may start from; the
    // setStateNoForce calls below depend on these transitions.
    idleState.addTransition(stepState);
    idleState.addTransition(dashState);
    stepState.addTransition(dashState);
    idleState.addTransition(upAttackState);
    stepState.addTransition(upAttackState);
    showState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimationWithListener("laugh", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(HontuBoss2.this.idleState, true);
                    }
                });
            maybeSpeak();
        }
    });
    idleState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimation("idle", true, 1.0F);
        }
    });
    stepState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimationWithListener("step", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(HontuBoss2.this.idleState, true);
                    }
                });
        }
    });
    dashState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimationWithListener("attack_dash", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        // Dash stops horizontal motion only when its animation completes; leaving
                        // the dash any other way keeps the current speed.
                        setState(HontuBoss2.this.idleState, true);
                        setVelocityX(0.0F);
                    }
                });
            // The hitbox is live only between this enter and the matching exit listener, and it
            // must already exist, so onAdded has to run before the boss can dash.
            attackHitbox.setEnabled(true);
            maybeSpeak();
        }
    });
    dashState.setExitListener(new AnimState.ExitListener() {
        @Override
        public void onExit() {
            attackHitbox.setEnabled(false);
        }
    });
    upAttackState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimationWithListener("attack_up", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(HontuBoss2.this.idleState, true);
                    }
                });
            attackHitbox.setEnabled(true);
            maybeSpeak();
        }
    });
    upAttackState.setExitListener(new AnimState.ExitListener() {
        @Override
        public void onExit() {
            attackHitbox.setEnabled(false);
        }
    });
    attackedState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimation("attacked", false, 1.0F);
        }
    });
    // Leaving a step for any reason halts the speed that the step events added.
    stepState.setExitListener(new AnimState.ExitListener() {
        @Override
        public void onExit() {
            setVelocityX(0.0F);
        }
    });
    attackState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            animation.setAnimationWithListener("attack", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(HontuBoss2.this.idleState, true);
                    }
                });
            maybeSpeak();
        }
    });
    dyingState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            onDie(getLetter);
        }
    });
    laughEventState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int getLetter) {
            onLaugh(getLetter);
        }
    });
    hide();
  }
  
  // Dashes only when the target is close, level and in front
  private boolean canDash() {
    float dx = target.getX() - getX();
    if (Math.abs(dx) > 210.0F) {
      return false;
    }
    float dy = Math.abs(target.getCenterY() - getCenterY());
    // Facing is read from the sign of scaleX. A target 150 to the right and 40 apart vertically
    // triggers a dash with scaleX 1 but not with scaleX -1. The return value tells whether the
    // state change was accepted.
    if (dy < 70.0F && ((dx > 0.0F && getScaleX() > 0.0F) || (dx < 0.0F && getScaleX() < 0.0F))) {
      return setStateNoForce(dashState);
    }
    return false;
  }
  
  // Attacks upward when a falling target is close above the head
  private void checkUpAttack() {
    // A rising target is ignored; only a target at rest or falling is considered.
    if (target.getVelocityY() > 0.0F) {
      return;
    }
    scratchVector.x = target.getX() - getX();
    scratchVector.y = target.getCenterY() - getTop();
    // len2 below 3600 means the target centre is within 60 units of the top of the boss.
    if (scratchVector.len2() < 3600.0F) {
      float angle = scratchVector.angleDeg(Vector2.Y);
      // angleDeg gives 0 to 360 measured from straight up, so angles past 180 are folded to
      // negative values; for example, 330 becomes -30, which is inside the 50 degree cone on
      // either side of vertical.
      angle = ((angle > 180.0F) ? (angle - 360.0F) : angle);
      if (Math.abs(angle) < 50.0F) {
        setStateNoForce(upAttackState);
      }
    }
  }
  
  private void onDie(int state) {
    triggerFade();
    animation.setAnimation("die", false, 1.0F);
    playSound("hontu_die");
  }
  
  private void onLaugh(int state) {
    animation.setAnimationWithListener("laugh", false, 1.0F, new HontuLaughCallback(this));
    playSound("hontu_laugh");
  }
  
  @Override
  protected void onStaminaDepleted() {
    super.onStaminaDepleted();
    // The hitbox is destroyed and cleared here, which is why updateBehavior checks it for null.
    attackHitbox.destroy();
    attackHitbox = null;
  }
  
  @Override
  public void onAdded() {
    super.onAdded();
    // The hitbox is added to the world, so it is created here rather than in the constructor.
    attackHitbox = new Projectile(this);
    attackHitbox.setBodySize(60.0F, 60.0F);
    getWorld().addActor(attackHitbox);
  }
  
  @Override
  public void updateBehavior(float delta) {
    super.updateBehavior(delta);
    if (state == idleState) {
      stepTimer -= delta;
      if (stepTimer < 0.0F) {
        // The next step attempt is 1.4 to 1.5 s away whether or not the state change was accepted.
        stepTimer = MathUtils.random(1.4F, 1.5F);
        setStateNoForce(stepState);
      }
      if (target != null) {
        dashTimer -= delta;
        if (dashTimer < 0.0F) {
          // A successful dash waits 1.4 to 1.5 s; a refused one retries sooner, after 0.4 to 0.8
          // s.
          if (canDash()) {
            dashTimer = MathUtils.random(1.4F, 1.5F);
          }
          else {
            dashTimer = MathUtils.random(0.4F, 0.8F);
          }
        }
      }
    }
    if (target != null && !isStunned()) {
      attackCooldown8 -= delta;
      if (attackCooldown8 < 0.0F) {
        attackCooldown8 = 0.01F;
        checkUpAttack();
      }
    }
    // Keep the hitbox at the tip of the tracked bone
    if (attackHitbox != null) {
      // A point 30 units along the bone marks its tip; for example, at a bone rotation of 90 the
      // offset is (0, 30).
      scratchVector.set(30.0F, 0.0F);
      scratchVector.rotateDeg(trackedBone.getRotation());
      float dx;
      float dy;
      // With transform on, bone coordinates are offset by the actor position, with x mirrored when
      // facing left. The constructor turns transform off, so the else branch uses bone world
      // coordinates directly.
      if (isTransform()) {
        dx = getX() + trackedBone.getWorldX() + scratchVector.x;
        if (getScaleX() < 0.0F) {
          dx = getX() - trackedBone.getWorldX() - scratchVector.x;
        }
        dy = getY() + trackedBone.getWorldY() + scratchVector.y;
      }
      else {
        dx = trackedBone.getWorldX() + scratchVector.x;
        dy = trackedBone.getWorldY() + scratchVector.y;
      }
      attackHitbox.setX(dx);
      attackHitbox.setY(dy);
    }
  }
  
  @Override
  public void onWallHit(Array items) {
    // Hitting a wall cancels the current action and turns the boss around.
    setState(idleState, true);
    setScaleX(-getScaleX());
  }
  
  @Override
  public int getKind() {
    return 16;
  }
  
  // Pushes forward by the given speed, following the slope if there is one
  protected void lungeBy(float x) {
    // Starts from the current horizontal speed plus the push in the facing direction. For example,
    // a speed of 100 facing right with x 400 gives 500, or about 166.7 when terrainType is 1.
    Vector2 vel = new Vector2(0.0F, 0.0F);
    vel.set(getVelocity().x, 0.0F);
    if (getScaleX() > 0.0F) {
      vel.x += x;
    }
    else {
      vel.x -= x;
    }
    if (terrainType == 1) {
      vel.x /= 3.0F;
    }
    Vector2 onTerrainVel = new Vector2();
    Vector2 slope = getSlopeNormal();
    // On a slope the normal is turned 90 degrees toward the direction of travel to get the surface
    // tangent, and the push is rotated onto it with its length kept. For example, a normal of
    // (0,1) while moving right gives a tangent of (1,0) and an angle of 0. The vertical part is
    // added to the current vertical speed rather than replacing it.
    if (!slope.isZero()) {
      onTerrainVel.set(slope);
      float angle;
      if (vel.x > 0.0F) {
        onTerrainVel.rotate90(-1);
        angle = onTerrainVel.angleDeg(vel);
      }
      else {
        onTerrainVel.rotate90(1);
        angle = onTerrainVel.angleDeg(vel);
      }
      vel.rotateDeg(angle);
      setVelocityX(vel.x);
      setVelocityY(getVelocityY() + vel.y);
    }
    else {
      setVelocityX(vel.x);
    }
    lungeTimer = 0.05F;
  }
}
