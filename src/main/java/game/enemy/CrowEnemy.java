/*
 * A flying enemy that steers toward a target through a seek behavior while a fly animation loops.
 * Each update runs the steering, adds the crow's own horizontal speed and flips the crow to match
 * the sign of its horizontal velocity. While it still aligns to velocity, it also turns the
 * skeleton's root bone to the flight angle. While steering is set, the crow is kept inside the
 * camera view. A hit or a boost clears steering, after which isDead reports true and clamping
 * stops. Touching a wall, or an active board slot holding a Hero, triggers onHit once.
 */
package game.enemy;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.ai.SeekBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.game4.SoundManager;
import app.spine.SpineActor;

public class CrowEnemy extends GameActor {

   public static final int FLIGHT_ID = IdGenerator.nextId();

   private SpineActor skeleton;
   private SeekBehavior steering;

   private boolean alignsToVelocity = true;
   /** The crow's own steady horizontal speed, apart from its velocity. */
   private float speedX;

   public CrowEnemy(GameActor target, float accel) {
      setDamping(0);
      setBodySize(32, 20);
      speed = 300;

      setMass(0.7f);

      skeleton = new SpineActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/crow.skel"));
      addActor(skeleton);
      skeleton.setAnimation("fly", true, 2);

      steering = new SeekBehavior();
      steering.setTarget(target);
      steering.attach(this);
      steering.setMaxSpeed(600);
      steering.setAcceleration(accel);
      steering.setHeightLimit(100);
   }

   @Override
   public void update(float dt) {
      super.update(dt);

      if (steering != null)
         steering.update(dt);
      moveBy(speedX * dt, 0);

      float angle = 0;
      if (alignsToVelocity)
         angle = getVelocity().angleDeg(Vector2.X);

      // At zero horizontal velocity the crow keeps its last facing.
      if (getVelocityX() > 0)
         setScaleX(1);
      else if (getVelocityX() < 0)
         setScaleX(-1);

      if (alignsToVelocity) {
         if (getScaleX() > 0)
            skeleton.getSkeleton().getRootBone().setRotation(angle);
         else
            skeleton.getSkeleton().getRootBone().setRotation(180 - angle);
      }

      if (!isDead())
         clampToBounds();
   }

   /** A crow that was hit or sent away has stopped seeking for good. */
   public boolean isDead() {
      return steering == null;
   }

   /** The crow's own horizontal speed: it keeps moving at it on top of its velocity. */
   public void setSpeedX(float speedX) {
      this.speedX = speedX;
   }

   /** A horizontal push on top of the crow's own speed; the drag slows it away. */
   public void setKnockbackX(float knockbackX) {
      setVelocityX(knockbackX);
   }

   /** Keeps a seeking crow inside the camera's view. */
   private void clampToBounds() {
      if (getWorld() == null)
         return;
      OrthographicCamera camera = getWorld().getCamera();
      // Half extents are scaled by zoom, so an 800-wide viewport at zoom 1.5 lets x range 600
      // either side of the camera.
      float halfW = camera.viewportWidth * camera.zoom / 2;
      float halfH = camera.viewportHeight * camera.zoom / 2;
      setX(MathUtils.clamp(getX(), camera.position.x - halfW, camera.position.x + halfW));
      setY(MathUtils.clamp(getY(), camera.position.y - halfH, camera.position.y + halfH));
   }

   public void onHit() {
      steering = null;

      // Velocity is zeroed before the knockback so earlier seeking speed does not carry over.
      setVelocity(0, 0);
      setDamping(0.7f);

      fireEvent(FLIGHT_ID);
      alignsToVelocity = false;

      setVelocityY(200);
      // Left of x = 0, the velocity of -400 plus the own speed of +200 gives -200 at first. As
      // damping slows the velocity, the own +200 takes over. The right side is the mirror of this.
      if (getX() < 0) {
         setSpeedX(200);
         setKnockbackX(-400);
      } else {
         setSpeedX(-200);
         setKnockbackX(400);
      }

      setGravityEnabled(false);
      SoundManager.getInstance().play("hit");
   }

   public void boostAway() {
      steering = null;

      setGravityEnabled(false);

      Vector2 vel = getVelocity();
      // 250000 is 500 squared, so a crow slower than 500 is raised to exactly 500 in its current
      // direction, and a faster one keeps its speed.
      if (vel.len2() < 250000) {
         vel.setLength(500);
         setVelocity(vel);
      }
   }

   @Override
   public void setDefaultSpeed() {
      super.setDefaultSpeed();

      // The own speed follows the current facing: 200 to the right, -200 to the left.
      if (getScaleX() > 0)
         setSpeedX(200);
      else
         setSpeedX(-200);
   }

   @Override
   public void onWallHit(Array collisions) {
      super.onWallHit(collisions);
      // Only onHit clears alignsToVelocity, so a crow that was already hit is not hit again.
      if (alignsToVelocity)
         onHit();
   }

   @Override
   public void onContact(GameActor other) {
      super.onContact(other);

      if (other instanceof BoardSlot) {
         BoardSlot slot = (BoardSlot)other;
         if (slot.isActive() && slot.getItem() instanceof Hero) {
            // Touching an active slot that holds a Hero counts as a wall hit, with no collision
            // list.
            onWallHit(null);
         }
      }
   }

   @Override
   protected void scaleChanged() {
      super.scaleChanged();

      // Keeps the skeleton mirrored together with the actor.
      skeleton.setScaleX(getScaleX());
   }
}
