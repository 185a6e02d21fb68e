/*
 * Implements a flying enemy that drifts horizontally toward its target and, on short timers,
 * checks whether a rolling charge or a two-fisted punch can reach it. A Spine skeleton plays the
 * animations, and each state's enter and exit listeners switch the flight controller and two punch
 * hitboxes on and off. The constructor wires all state listeners. onAdded then creates the
 * FlightBehavior effect and both Projectile hitboxes, and updateBehavior moves the hitboxes each
 * frame to follow two skeleton bones. Most attack and reaction states return to fly when their
 * animation completes, while a roll ends on a 1.5 second timer, a collision or notifyChildren.
 */
package game.enemy;

import app.ai.FlightBehavior;
import app.collision.GameActor;
import effects.BoneStepEffect;
import app.game4.AssetFiles;
import app.game4.Atlases;
import com.esotericsoftware.spine.Bone;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import game.level.LevelScreen;

public class FlyingEnemy extends BaseEnemy {
    /**
     * Negative vertical limit: -300 normally, -450 from level 5.
     */
    protected float maxFallSpeed;
    private final AnimState spawnState = new AnimState("spawn");
   private final AnimState flyState = new AnimState("fly");
   private final AnimState rollAttackState = new AnimState("attack_roll");
   private final AnimState punchAttackState = new AnimState("attack_punch");
   /**
    * Created in onAdded and set back to null in onStaminaDepleted; updateBehavior repositions each
    * one only while it is non-null.
    */
   private Projectile leftPunchHitbox;
   private Projectile rightPunchHitbox;
   /**
    * Reused every frame to hold a hitbox offset relative to the actor, so no Vector2 is allocated
    * per frame.
    */
   private final Vector2 boneOffset = new Vector2();
   /**
    * bone12 positions the right hitbox and bone8 the left one.
    */
   private final Bone frontBone;
   private final Bone backBone;
   private FlightBehavior flightController;
   /**
    * Starts at 2, so the first roll check happens only after 2 seconds of flying with a hittable
    * target.
    */
   private float rollCheckTimer = 2.0F;
   /**
    * Starts at zero, so the punch range check runs on the first eligible frame.
    */
   private float attackCheckTimer;
   /**
    * Caps the whole velocity vector in chaseTarget and moveWhileIdle: 100, or 200 from level 5.
    */
   private float maxSpeed = 100.0F;

   public FlyingEnemy(BaseEnemy.SpawnData context) {
      super(context);
      this.setBodySize(40.0F, 140.0F, 45.0F);
      this.setMaxStamina(6.0F);
      this.spawnList.add(new BoneStepEffect());
      this.spawnList.add(new BoneStepEffect());
      this.maxFallSpeed = -300.0F;
      this.sightRange = 400.0F;
      // From level 5: stamina 8, sight 500, top speed 200, fall limit -450 and a third
      // BoneStepEffect.
      if (context.level >= 5) {
         this.setMaxStamina(8.0F);
         // sightRange was just set to 400, so this test always passes here and sight becomes 500.
         if (this.sightRange < 500.0F) {
            this.sightRange = 500.0F;
         }

         this.maxSpeed = 200.0F;
         this.maxFallSpeed = -450.0F;
         this.spawnList.add(new BoneStepEffect());
      }

      this.addActor(this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/enemy12.skel")));
      this.animation.setY(-20.0F);
      // Bones can only be looked up after the skeleton actor above exists.
      this.frontBone = this.animation.findBone("bone12");
      this.backBone = this.animation.findBone("bone8");
      this.dizzyAttach = this.animation.findBone("bone4");
      // Registers laugh, roll and punch as transitions allowed from the fly state.
      this.flyState.addTransition(this.laughState);
      this.flyState.addTransition(this.rollAttackState);
      this.flyState.addTransition(this.punchAttackState);
      // Spawn has no animation of its own and hands over to fly at once.
      this.spawnState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int data) {
            FlyingEnemy.this.setState(FlyingEnemy.this.flyState, true);
         }
      });
      this.flyState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.animation.setAnimation("fly", true, 1.0F);
         }
      });
      this.attackState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.animation.setAnimationWithListener("attack", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  FlyingEnemy.this.setState(FlyingEnemy.this.flyState, true);
               }
            });
         }
      });
      // Flight steering is off while the hit animation plays. On completion the attack cooldown is
      // cleared only if the enemy is still alive, and the enemy returns to fly.
      this.attackedState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.flightController.setEnabled(false);
            FlyingEnemy.this.animation.setAnimationWithListener("attacked", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  if (!FlyingEnemy.this.isDead()) {
                     FlyingEnemy.this.setAttackCooldown(0.0F);
                  }

                  FlyingEnemy.this.setState(FlyingEnemy.this.flyState, true);
               }
            });
            FlyingEnemy.this.isDead();
         }
      });
      // Steering is restored on exit only for a living enemy, so a dead one stays without flight
      // control.
      this.attackedState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            if (!FlyingEnemy.this.isDead()) {
               FlyingEnemy.this.flightController.setEnabled(true);
            }

         }
      });
      this.dyingState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.triggerFade();
            FlyingEnemy.this.playSound("enemy12_die");
            FlyingEnemy.this.animation.setAnimation("died", false, 1.0F);
         }
      });
      // Parameter 1 selects the alternate laugh; notifyChildren passes 1 when a roll is
      // interrupted.
      this.laughState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            String animName = param == 1 ? "laugh2" : "laugh";
            FlyingEnemy.this.playSound("enemy12_laugh");
            FlyingEnemy.this.animation.setAnimationWithListener(animName, false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  FlyingEnemy.this.setState(FlyingEnemy.this.flyState, true);
               }
            });
         }
      });
      // Rolling turns steering off and both hitboxes on. It zeroes gravity so the charge keeps a
      // straight line. When transformed, the horizontal push follows facing: scaleX -1 gives -600.
      // Otherwise it is always +600.
      this.rollAttackState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.animation.setAnimation("attack_roll", true, 1.0F);
            FlyingEnemy.this.flightController.setEnabled(false);
            if (FlyingEnemy.this.leftPunchHitbox != null) {
               FlyingEnemy.this.leftPunchHitbox.setActive(true);
            }

            FlyingEnemy.this.rightPunchHitbox.setActive(true);
            if (FlyingEnemy.this.isTransform()) {
               if (FlyingEnemy.this.getScaleX() > 0.0F) {
                  FlyingEnemy.this.setVelocityX(600.0F);
               } else {
                  FlyingEnemy.this.setVelocityX(-600.0F);
               }
            } else {
               FlyingEnemy.this.setVelocityX(600.0F);
            }

            FlyingEnemy.this.setGravityScale(0.0F);
         }
      });
      // Stops all motion and rotation and re-enables steering. Gravity scale stays at zero here;
      // in this class only onStaminaDepleted sets it back to 1.
      this.rollAttackState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            FlyingEnemy.this.flightController.setEnabled(true);
            if (FlyingEnemy.this.leftPunchHitbox != null) {
               FlyingEnemy.this.leftPunchHitbox.setActive(false);
            }

            FlyingEnemy.this.rightPunchHitbox.setActive(false);
            FlyingEnemy.this.setVelocity(0.0F, 0.0F);
            FlyingEnemy.this.setRotation(0.0F);
            FlyingEnemy.this.setVelocityX(0.0F);
         }
      });
      // The punch keeps both hitboxes live for the length of the attack_punch animation, with
      // steering off.
      this.punchAttackState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.flightController.setEnabled(false);
            FlyingEnemy.this.leftPunchHitbox.setActive(true);
            FlyingEnemy.this.rightPunchHitbox.setActive(true);
            FlyingEnemy.this.animation.setAnimationWithListener("attack_punch", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  FlyingEnemy.this.setState(FlyingEnemy.this.flyState, true);
               }
            });
         }
      });
      this.punchAttackState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            FlyingEnemy.this.leftPunchHitbox.setActive(false);
            FlyingEnemy.this.rightPunchHitbox.setActive(false);
            FlyingEnemy.this.flightController.setEnabled(true);
         }
      });
      this.dizzyState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int param) {
            FlyingEnemy.this.animation.setAnimation("dizzy", true, 1.0F);
         }
      });
   }

   /**
    * Returns whether the state change to punch was accepted.
    */
   private boolean tryPunch() {
      return this.setStateNoForce(this.punchAttackState);
   }

   /**
    * Aims the roll straight at the target at speed 600. For example, an offset of (300, 400),
    * length 500, becomes (360, 480). The one-shot ends the roll after 1.5 seconds, and returns
    * false if the state change is refused.
    */
   private boolean startRoll(float targetX, float targetY) {
      if (this.setStateNoForce(this.rollAttackState)) {
         this.scratchVector.set(targetX, targetY);
         this.scratchVector.setLength(600.0F);
         this.setVelocity(this.scratchVector);
         this.scheduler.addOneShot(1.5F, () -> {
            this.onRollFinished();
         });
         return true;
      } else {
         return false;
      }
   }

   /**
    * Punch needs a hittable target in front. A negative scaleX rejects a target to the right and a
    * positive one rejects a target to the left. The target must also be within 130 horizontally
    * and strictly within 120 vertically, and canReach must agree. Example: dx = 100, dy = 50,
    * scaleX > 0 reaches canReach.
    */
   private boolean isPunchInRange() {
      CharacterActor targetRef = this.target;
      if (targetRef == null) {
         return false;
      } else if (!targetRef.canReceiveHit()) {
         return false;
      } else {
         float deltaX = this.target.getX() - this.getX();
         if (this.getScaleX() < 0.0F && deltaX > 0.0F) {
            return false;
         } else if (this.getScaleX() > 0.0F && deltaX < 0.0F) {
            return false;
         } else if (Math.abs(deltaX) > 130.0F) {
            return false;
         } else {
            float deltaY = this.target.getY() - this.getY();
            return deltaY < 120.0F && deltaY > -120.0F && this.getLevelScreen().canReach(this, this.target, 10, 200.0F);
         }
      }
   }

   /**
    * Roll uses the same facing test plus a distance limit of 500 (250000 is 500 squared), then a
    * sweep from the actor's center height. Example: dx = 300, dy = 400 gives exactly 250000, which
    * still passes.
    */
   private boolean isRollInRange() {
      CharacterActor targetRef = this.target;
      if (targetRef == null) {
         return false;
      } else if (!targetRef.canReceiveHit()) {
         return false;
      } else {
         float deltaX = this.target.getX() - this.getX();
         if (this.getScaleX() < 0.0F && deltaX > 0.0F) {
            return false;
         } else if (this.getScaleX() > 0.0F && deltaX < 0.0F) {
            return false;
         } else {
            float deltaY = this.target.getY() - this.getY();
            float distSq = deltaX * deltaX + deltaY * deltaY;
            return !(distSq > 250000.0F) && this.getLevelScreen().sweepTo(this.getX(), this.getCenterY(), this.target.getX(), this.target.getY(), 20, 500.0F, -1);
         }
      }
   }

   /**
    * The timer from startRoll may fire after the roll already ended through a collision or laugh,
    * so the roll state is checked first.
    */
   private void onRollFinished() {
      if (this.state == this.rollAttackState) {
         this.setState(this.flyState, true);
      }

   }

   /**
    * Called with scaleX, so only its sign matters. The push always has magnitude 300 × delta, for
    * example 4.8 at delta 0.016, before the speed cap.
    */
   private void moveWhileIdle(float direction, float delta) {
      this.scratchVector.set(direction, 0.0F);
      this.scratchVector.setLength(delta * 300.0F);
      Vector2 velocity = this.getVelocity();
      velocity.add(this.scratchVector);
      float speedSq = velocity.len2();
      if (speedSq > this.maxSpeed * this.maxSpeed) {
         velocity.setLength(this.maxSpeed);
      }

      this.setVelocity(velocity);
   }

   /**
    * When stamina is gone, effects are cleared and gravity returns to 1 so the body falls. Both
    * hitboxes are taken off the level and nulled, which stops updateBehavior from moving them.
    */
   @Override
   protected void onStaminaDepleted() {
      super.onStaminaDepleted();
      this.clearEffects();
      this.setGravityScale(1.0F);
      if (this.rightPunchHitbox != null) {
         this.rightPunchHitbox.remove();
         this.rightPunchHitbox = null;
      }

      if (this.leftPunchHitbox != null) {
         this.leftPunchHitbox.remove();
         this.leftPunchHitbox = null;
      }

   }

   /**
    * Matches the enemy12 asset and sound names used here.
    */
   @Override
   public int getKind() {
      return 12;
   }

   @Override
   public void beginStalk() {
      super.beginStalk();
      this.playSound("enemy12_show");
      this.setState(this.flyState, true);
   }

   /**
    * A new FlightBehavior is created on every call, but each hitbox is created only when that
    * reference is null. Both hitboxes are 40 by 40 and added to the level rather than to this
    * actor.
    */
   @Override
   public void onAdded() {
      super.onAdded();
      this.addEffect(this.flightController = new FlightBehavior(this.getLevelScreen(), ((LevelScreen)this.getLevelScreen()).getRemovedActors()));
      if (this.rightPunchHitbox == null) {
         this.rightPunchHitbox = new Projectile(this);
         this.rightPunchHitbox.setSize(40.0F, 40.0F);
         this.getLevelScreen().addActor(this.rightPunchHitbox);
      }

      if (this.leftPunchHitbox == null) {
         this.leftPunchHitbox = new Projectile(this);
         this.leftPunchHitbox.setSize(40.0F, 40.0F);
         this.getLevelScreen().addActor(this.leftPunchHitbox);
      }

   }

   @Override
   protected boolean canSlide() {
      return false;
   }

   /**
    * An interrupted roll turns into the alternate laugh, forced with parameter 1.
    */
   @Override
   protected void notifyChildren() {
      super.notifyChildren();
      if (this.state == this.rollAttackState) {
         this.changeState(this.laughState, true, 1);
      }

   }

   /**
    * While flying with a hittable target, the enemy steers horizontally toward it. Once its timer
    * expires, the roll check repeats every 0.1 s until a roll starts, then waits 2 to 3 s. Punch
    * checks follow the same 0.1 s rhythm and back off 0.5 s after a punch. Without a target, the
    * enemy drifts in its facing direction.
    */
   @Override
   protected void updateBehavior(float delta) {
      super.updateBehavior(delta);
      if (this.state == this.flyState) {
         CharacterActor targetRef = this.target;
         if (targetRef != null && targetRef.canReceiveHit()) {
            this.chaseTarget(this.target, delta);
            this.rollCheckTimer -= delta;
            if (this.rollCheckTimer < 0.0F) {
               this.rollCheckTimer = 0.1F;
               if (this.isRollInRange()) {
                  this.startRoll(this.target.getX() - this.getX(), this.target.getY() - this.getCenterY());
                  this.rollCheckTimer = MathUtils.random(2.0F, 3.0F);
               }
            }

            this.attackCheckTimer -= delta;
            // A roll started earlier in this same frame has already left fly, so no punch is
            // attempted on top of it.
            if (this.attackCheckTimer < 0.0F && this.state == this.flyState) {
               this.attackCheckTimer = 0.1F;
               if (this.isPunchInRange()) {
                  this.tryPunch();
                  this.attackCheckTimer = 0.5F;
               }
            }
         } else {
            this.moveWhileIdle(this.getScaleX(), delta);
         }
      }

      // The hitbox sits 20 units along the bone's world rotation, mirrored in x when facing left.
      // When transformed, bone world coordinates are taken as actor-local; otherwise the actor
      // position is subtracted. The result is rotated by the actor's rotation and added to its
      // position.
      if (this.rightPunchHitbox != null) {
         this.scratchVector.set(20.0F, 0.0F);
         this.scratchVector.rotateDeg(this.frontBone.getWorldRotationX());
         if (this.isTransform()) {
            if (this.getScaleX() < 0.0F) {
               Vector2 mirrored = this.scratchVector;
               mirrored.x = -mirrored.x;
               this.boneOffset.x = -this.frontBone.getWorldX() + this.scratchVector.x;
            } else {
               this.boneOffset.x = this.frontBone.getWorldX() + this.scratchVector.x;
            }

            this.boneOffset.y = this.frontBone.getWorldY() + this.scratchVector.y;
         } else {
            this.boneOffset.x = this.frontBone.getWorldX() - this.getX() + this.scratchVector.x;
            this.boneOffset.y = this.frontBone.getWorldY() - this.getY() + this.scratchVector.y;
         }

         this.boneOffset.rotateDeg(this.getRotation());
         this.rightPunchHitbox.setX(this.getX() + this.boneOffset.x);
         this.rightPunchHitbox.setY(this.getY() + this.boneOffset.y);
      }

      // Same placement as above, for the left hitbox on the back bone.
      if (this.leftPunchHitbox != null) {
         this.scratchVector.set(20.0F, 0.0F);
         this.scratchVector.rotateDeg(this.backBone.getWorldRotationX());
         if (this.isTransform()) {
            if (this.getScaleX() < 0.0F) {
               Vector2 mirrored = this.scratchVector;
               mirrored.x = -mirrored.x;
               this.boneOffset.x = -this.backBone.getWorldX() + this.scratchVector.x;
            } else {
               this.boneOffset.x = this.backBone.getWorldX() + this.scratchVector.x;
            }

            this.boneOffset.y = this.backBone.getWorldY() + this.scratchVector.y;
         } else {
            this.boneOffset.x = this.backBone.getWorldX() - this.getX() + this.scratchVector.x;
            this.boneOffset.y = this.backBone.getWorldY() - this.getY() + this.scratchVector.y;
         }

         this.boneOffset.rotateDeg(this.getRotation());
         this.leftPunchHitbox.setX(this.getX() + this.boneOffset.x);
         this.leftPunchHitbox.setY(this.getY() + this.boneOffset.y);
      }

   }

   /**
    * While flying, a lastHitTimer below 1 is raised back to 1, with a 70 percent chance of an
    * alert.
    */
   @Override
   protected void updateTilt() {
      super.updateTilt();
      if (this.state == this.flyState && this.lastHitTimer < 1.0F) {
         this.lastHitTimer = 1.0F;
         if (MathUtils.random(0.0F, 1.0F) < 0.7F) {
            this.playAlert();
         }
      }

   }

   /**
    * An invulnerable Hero is treated as not visible, so no chase or attack starts against it.
    */
   @Override
   protected boolean canSeeTarget(GameActor entity) {
      return entity instanceof Hero && ((Hero)entity).isInvulnerable() ? false : super.canSeeTarget(entity);
   }

   /**
    * Any collision during a roll ends it and returns to fly.
    */
   @Override
   public void onCollision(Array contacts) {
      super.onCollision(contacts);
      if (this.state == this.rollAttackState) {
         this.setState(this.flyState, true);
      }

   }

   /**
    * Hitting a wall while facing away flips the facing by negating scaleX.
    */
   @Override
   public void onWallHit(Array contacts) {
      super.onWallHit(contacts);
      if (this.isFacingAway()) {
         this.setScaleX(-this.getScaleX());
      }

   }

   /**
    * Outgoing damage is capped at 40; for example 55 becomes 40 and 30 stays 30.
    */
   @Override
   public int attackWithType(GameActor target, float directionX, float directionY, float damage, int element) {
      return super.attackWithType(target, directionX, directionY, damage > 40.0F ? 40.0F : damage, element);
   }

   /**
    * Only the horizontal gap counts, because y is zeroed. With no gap, the vector stays zero and
    * no push is added. Otherwise it adds 300 × delta toward the target, then caps the full
    * velocity at maxSpeed.
    */
   protected void chaseTarget(GameActor host, float delta) {
      this.scratchVector.set(host.getX(), host.getY());
      this.scratchVector.sub(this.getX(), this.getY());
      this.scratchVector.y = 0.0F;
      this.scratchVector.setLength(delta * 300.0F);
      Vector2 velocity = this.getVelocity();
      velocity.add(this.scratchVector);
      float speedSq = velocity.len2();
      if (speedSq > this.maxSpeed * this.maxSpeed) {
         velocity.setLength(this.maxSpeed);
      }

      this.setVelocity(velocity);
   }
}
