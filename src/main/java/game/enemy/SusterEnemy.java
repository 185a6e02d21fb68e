/*
 * A ground enemy driven by named animation states. Idle counts down a cooldown, then tries a dash
 * at the target, turns, or starts a move. The Spine events "move" and "dash" call chargeAtTarget
 * and startDash, which set a burst velocity, low friction and isDashing. Move and dash end once
 * the burst slows below 40, or when the dash timer fires. Their exit listeners restore friction
 * 0.8 and stop horizontal motion. Spawn tag 1 enables fleeing, and tag 2 enables dash attacks.
 * Slope normals bend rotation, the charge direction and received knockback.
 */
package game.enemy;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.spine.SpineActor;
import game.level.CatchArea;

/**
 * Ground enemy ("suster") that moves in short bursts.  Depending on its
 * spawn tags it can dash at a target in front of it and run away from a
 * target that falls toward it from above.
 */
public class SusterEnemy extends BaseEnemy {
    protected float maxSpeedX;
    protected float maxSpeedY;
    private final AnimState idleOnceState = new AnimState("idle_once");

   public static final int ACTION_ID = IdGenerator.nextId();
   public static final int EVENT_BUMP = IdGenerator.nextId();

   private final AnimState moveState = new AnimState("move");
   private final AnimState avoidState = new AnimState("avoid");
   private final AnimState dashState = new AnimState("dash");

   private boolean canWallTurn;
   private boolean canDashAttack;

   /**
    * Seconds left before idle acts again. It starts at 0, so the first idle update already acts;
    * only chargeAtTarget refills it.
    */
   private float idleTimer4;
   /**
    * Set when a burst starts and cleared by the exit listeners. Move and dash only fall back to
    * idle by speed while it is set.
    */
   private boolean isDashing;

   public SusterEnemy(SpawnData data) {
      super(data);

      setBodySize(40, 50, 45);

      animation = new SpineActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/suster.skel"));
      animation.setY(-17);
      addActor(animation);
      headBone = animation.findBone("bone2");

      animation.setEventListener(new SpineActor.NameCallback() {
         @Override
         public void onEvent(String name) {
            // Only these two event names act; any other animation event is ignored.
            if (name.equals("move"))
               chargeAtTarget();
            else if (name.equals("dash"))
               startDash();
         }
      });

      // Idle may lead to move, avoid or dash, and move may lead to avoid.
      idleState.addTransition(moveState);
      idleState.addTransition(avoidState);
      moveState.addTransition(avoidState);
      idleState.addTransition(dashState);

      idleState.setEnterListener(index -> playIdleLoop(index));
      idleOnceState.setEnterListener(index -> playIdleOnce(index));

      moveState.setEnterListener(index -> playMoveAnim(index));
      moveState.setExitListener(() -> endMove());

      attackState.setEnterListener(index -> playAttack(index));
      attackedState.setEnterListener(index -> playAttacked(index));
      attackedState.setExitListener(() -> endCharge());
      dyingState.setEnterListener(index -> playDie(index));
      laughState.setEnterListener(index -> playLaugh(index));
      avoidState.setEnterListener(index -> playMoveAttack(index));
      avoidState.setExitListener(() -> endAvoid());
      dashState.setEnterListener(index -> playDashAnim(index));
      dashState.setExitListener(() -> endDash());

      dizzyState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int oldState) {
            animation.setAnimation("dizzy", true, 1.0f);
         }
      });

      if (hasSpawnTag(1))
         canWallTurn = true;

      if (hasSpawnTag(2))
         canDashAttack = true;
   }

   private void playDie(int oldState) {
      animation.setAnimationWithListener("die", false, 1.3f, new DieEndListener(this));
      triggerFade();
      playSound("enemy2_die");
   }

   private void playLaugh(int oldState) {
      animation.setAnimationWithListener("laugh", false, 1.0f, new AttackEndListener(this));
      playSound("enemy2_laugh");
   }

   private void playMoveAttack(int oldState) {
      animation.setAnimationWithListener("move", false, 1.8f, new AttackEndListener(this)).setTimeScale(1);
      // The avoid run starts at 600 in the facing direction with near-zero friction; endAvoid
      // later restores friction.
      setVelocityX(getScaleX() < 0 ? -600 : 600);
      friction = 0.05f;
      isDashing = true;
   }

   private void flipFacing() {
      setScaleX(-getScaleX());
   }

   private void dashIfTargetAhead() {
      Actor target = this.target;
      // Dashes only while still chasing, since the check runs 0.3 s after stalking begins.
      if (target != null && state == chaseState) {
         float dx = target.getX() - getX();
         // Ahead means the horizontal gap has the same sign as the facing.
         if ((dx > 0 && getScaleX() > 0) || (dx < 0 && getScaleX() < 0))
            startDash();
      }
   }

   private void alignRotationToVelocity() {
      if (!getSlopeNormal().isZero()) {
         float angle = getSlopeNormal().angleDeg(Vector2.Y);
         // Wraps to a signed angle, so 350 becomes -10.
         if (angle > 180)
            angle -= 360;

         if (!isTransform() && getScaleX() < 0)
            setRotation(-angle);
         else
            setRotation(angle);
      }
   }

   /** Turn away from the target and enter avoid, unless the way ahead is blocked. */
   private void turnTowardTarget() {
      float dx = target.getX() - getX();

      // Holds the facing as a direction sign, -1 or 1, used as the ray's x direction.
      float facingLeft = getScaleX() < 0 ? -1 : 1;

      float height = 32;
      float length = 192;

      float dist = getWorld().castRayAgainst(height, height, getX(), getY(), facingLeft, 0, height, length);
      // A hit at a distance in (0, 192] means blocked; 0 or anything farther counts as clear.
      if (dist > 0 && dist <= length) {
         // Way is blocked: do nothing
      } else {
         // Face away from the target
         if (dx > 0 && getScaleX() > 0) {
            setScaleX(-1);
            setVelocityX(0);
         } else if (dx < 0 && getScaleX() < 0) {
            setScaleX(1);
            setVelocityX(0);
         }
         // Avoid's enter listener then launches at 600 in the new facing, which points away from
         // the target.
         setStateNoForce(avoidState);
      }
   }

   /** Dashes when the target is in front at the same height, within range and reachable. */
   private boolean tryDashAtTarget() {
      if (!canDashAttack)
         return false;

      Actor target = this.target;
      if (target == null)
         return false;

      float dx = target.getX() - getX();
      if (dx > 0 && getScaleX() < 0)
         return false;

      if (dx < 0 && getScaleX() > 0)
         return false;

      // The centers must be level within 1 unit. Range is 350 from level 5 up, otherwise 250, and
      // the target must also be reachable.
      if (Math.abs(this.target.getCenterY() - getCenterY()) < 1) {
         float dist = getLevel() >= 5 ? 350 : 250;
         if (Math.abs(dx) < dist && getWorld().canReach(this, this.target, 20, dist)) {
            setStateNoForce(dashState);
            return true;
         }
      }

      return false;
   }

   private void finishDash() {
      // The timer may fire after the dash already ended, so only a dash still in progress is ended
      // here.
      if (state == dashState)
         setState(idleState, true);
   }

   private void playIdleLoop(int oldState) {
      animation.setAnimation("idle", true, 1.0f);
   }

   private void playIdleOnce(int oldState) {
      animation.setAnimation("idle", false, 1.3f);
   }

   private void endAvoid() {
      friction = 0.8f;
      isDashing = false;
      setVelocityX(0);
   }

   private void playDashAnim(int oldState) {
      animation.setAnimation("dash", false, 1.8f);
   }

   private void endDash() {
      friction = 0.8f;
      isDashing = false;
      setVelocityX(0);
   }

   private void playMoveAnim(int oldState) {
      animation.setAnimation("move", false, 1.8f);
   }

   private void endMove() {
      friction = 0.8f;
      isDashing = false;
      setVelocityX(0);
   }

   private void playAttack(int oldState) {
      animation.setAnimationWithListener("attack", false, 2.0f, new AttackEndListener(this));
   }

   private void playAttacked(int oldState) {
      animation.setAnimation("attacked", false, 1.3f);
      // Low friction lets the knockback slide; endCharge restores 0.8 when the state exits.
      friction = 0.05f;
   }

   private void endCharge() {
      friction = 0.8f;
      setVelocityX(0);
   }

   @Override
   public void equipDiveGear() {
      super.equipDiveGear();

      if (hasWeaponItem()) {
         maxSpeedX = 300;
         maxSpeedY = 300;
      }
   }

   /**
    * Called from animation event.  Launches momentum in direction of travel,
    * adjusted to the slope normal when there is one.
    */
   protected void chargeAtTarget() {
      Vector2 dir = new Vector2(0, 0);
      dir.set(getVelocity().x, 0);

      // Adds 400 in the facing direction to the current x velocity. For example, 100 while facing
      // right becomes 500, and on terrain 1 it becomes about 166.7.
      if (getScaleX() > 0)
         dir.x += 400;
      else
         dir.x -= 400;

      if (terrainType == 1)
         dir.x /= 3;

      Vector2 normalVec = new Vector2();
      Vector2 slopeVec = getSlopeNormal();
      if (!slopeVec.isZero()) {
         normalVec.set(slopeVec);

         float angle;
         if (dir.x > 0) {
            // The normal is turned onto the slope tangent, and dir is rotated by its angle to that
            // tangent. dir keeps its length but now runs along the slope.
            normalVec.rotate90(-1);
            angle = normalVec.angleDeg(dir);
         } else {
            normalVec.rotate90(1);
            angle = normalVec.angleDeg(dir);
         }
         dir.rotateDeg(angle);

         setVelocityX(dir.x);
         // The slope's vertical part is added to the current vertical velocity, not set.
         setVelocityY(getVelocityY() + dir.y);
      } else {
         setVelocityX(dir.x);
      }

      friction = 0.05f;
      isDashing = true;

      // Cooldown before next charge (scaled by level)
      idleTimer4 = MathUtils.random(2.0f, 2.2f);
      // Each level from 0 up replaces the first draw; only a level below 0 keeps it.
      if (getLevel() == 0)
         idleTimer4 = MathUtils.random(2.0f, 2.2f);
      else if (getLevel() == 1)
         idleTimer4 = MathUtils.random(1.5f, 1.7f);
      else if (getLevel() == 2)
         idleTimer4 = MathUtils.random(1, 1.5f);
      else if (getLevel() == 3)
         idleTimer4 = MathUtils.random(0.6f, 1);
      else if (getLevel() == 4)
         idleTimer4 = MathUtils.random(0.3f, 0.6f);
      else if (getLevel() >= 5)
         idleTimer4 = MathUtils.random(0.1f, 0.3f);

      fireEvent(EVENT_GUARD);
      fireEvent(ACTION_ID);
   }

   protected void enterMoveState() {
      setStateNoForce(moveState);
   }

   @Override
   public boolean tryCounterAttack(GameActor other, float distance, float xSpeed) {
      Vector2 normal = getSlopeNormal();
      // On a slope the counter knockback becomes 400 toward the normal's x side; a normal with x =
      // 0 keeps the given speed.
      if (!normal.isZero()) {
         if (normal.x < 0)
            xSpeed = -400;
         else if (normal.x != 0)
            xSpeed = 400;
      }

      return super.tryCounterAttack(other, distance, xSpeed);
   }

   @Override
   public void beginStalk() {
      super.beginStalk();
      playSound("enemy2_show");

      // From level 3, with dashing enabled, the enemy dashes 0.3 s after stalking begins if the
      // target is then ahead.
      if (getLevel() >= 3 && canDashAttack)
         scheduler.addOneShot(0.3f, () -> dashIfTargetAhead());
   }

   @Override
   protected void updateBehavior(float dt) {
      super.updateBehavior(dt);

      if (state == idleState) {
         idleTimer4 -= dt;
         // The timer is not refilled here, so once expired each idle update repeats these checks
         // until a charge resets it.
         if (idleTimer4 < 0) {
            if (!tryDashAtTarget()) {
               if (turnAtEdges && hasGroundAhead())
                  setScaleX(-getScaleX());
               else
                  enterMoveState();
            }
         }
      } else if (state == moveState) {
         // Before the burst isDashing is false, so the move anim plays on; after it, speed below
         // 40 ends the move.
         if (isDashing && (Math.abs(getVelocityX()) < 40))
            setState(idleState, true);
      } else if (state == attackedState) {
         // Attacked ends only when input is unlocked and the knockback has slowed below 70.
         if (!isInputLocked() && (Math.abs(getVelocityX()) < 70))
            setState(idleState, true);
      } else if (state == dashState) {
         if (isDashing && (Math.abs(getVelocityX()) < 40))
            setState(idleState, true);
      }

      // When the target falls toward it from above, run away from it
      if (canWallTurn && getRotation() == 0) {
         CharacterActor target = this.target;
         if (target != null && target.canReceiveHit() && target.getVelocityY() < 0) {
            if (state != avoidState) {
               float dx = target.getX() - getX();
               float dy = target.getCenterY() - getTop();
               if ((dy > 10) && (dy < 70))
                  if (Math.abs(dx) < 64)
                     turnTowardTarget();
            }
         }
      }

      if (!getSlopeNormal().isZero())
         alignRotationToVelocity();
      else if (!isInputLocked())
         setRotation(0);
   }

   @Override
   protected boolean isFacingAway() {
      if (state == moveState)
         return false;
      if (state == avoidState)
         return false;
      return super.isFacingAway();
   }

   @Override
   public int attackTarget(GameActor target) {
      // A dashing hit pushes the target 400 away horizontally and 400 upward, and fires
      // EVENT_BUMP. A target that is not a CharacterActor returns 0.
      if (state == dashState && isDashing) {
         fireEvent(EVENT_BUMP);

         if (target instanceof Hero)
            lastHitTimer = 0;

         if (target instanceof CharacterActor) {
            CharacterActor ca = (CharacterActor) target;
            if (ca.getX() > getX())
               return ca.attack(this, 1, 400, 400);
            else
               return ca.attack(this, 1, -400, 400);
         } else {
            return 0;
         }
      }

      if (state == moveState)
         setState(idleState, true);

      return super.attackTarget(target);
   }

   @Override
   public void onPrepare(Array blockers) {
      // Rotation is matched to the slope before the base preparation runs.
      alignRotationToVelocity();
      super.onPrepare(blockers);
   }

   @Override
   public void onWallHit(Array collisions) {
      super.onWallHit(collisions);

      // While moving, dashing or avoiding, turn around shortly after going idle
      if (state == moveState || state == dashState || state == avoidState) {
         setState(idleState, true);
         // Both branches go idle; only a burst adds a flip 0.3 s later.
         scheduler.addOneShot(0.3f, () -> flipFacing());
      } else {
         setState(idleState, true);
      }
   }

   @Override
   public int attack(GameActor target, float distance, float xSpeed, float ySpeed) {
      // Received knockback loses any upward part and is scaled by 1.2. For example, (400, 300)
      // becomes (480, 0), which is then rotated to the slope.
      if (ySpeed > 0)
         ySpeed = 0;
      xSpeed *= 1.2f;
      Vector2 normal = getSlopeNormal();
      if (!normal.isZero()) {
         Vector2 vec = new Vector2(xSpeed, ySpeed);
         vec.rotateDeg(normal.angleDeg(Vector2.Y));
         xSpeed = vec.x;
         ySpeed = vec.y;
      }
      return super.attack(target, distance, xSpeed, ySpeed);
   }

   @Override
   protected void onGrabbed(CatchArea slot) {
      super.onGrabbed(slot);

      if (isOnGround())
         setDamping(0.3f);
   }

   @Override
   public int getKind() {
      return 2;
   }

   /** Fast dash in the facing direction. */
   protected void startDash() {
      // From level 5 the dash is 1100 for 0.7 s, otherwise 800 for 1 s, with almost no friction;
      // finishDash ends it when the timer fires.
      float dashDist = 800;
      float dashTime = 1;
      if (getLevel() >= 5) {
         dashDist = 1100;
         dashTime = 0.7f;
      }
      setVelocityX(getScaleX() < 0 ? -dashDist : dashDist);
      friction = 0.01f;
      isDashing = true;

      scheduler.addOneShot(dashTime, () -> finishDash());
   }

   @Override
   public void setMoveDirection(float speed) {
      // A zero speed, or locked input, changes neither facing nor state.
      if (speed != 0) {
         if (!isInputLocked()) {
            if (speed > 0)
               setScaleX(1);
            else if (speed < 0)
               setScaleX(-1);

            setStateNoForce(moveState);
         }
      }
   }
}
