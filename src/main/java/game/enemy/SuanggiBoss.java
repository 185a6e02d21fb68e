/*
 * A boss enemy whose behaviour runs on a set of AnimState states, each tied to a Spine animation
 * and wired up in the constructor through enter and exit listeners. Patrol turns on the wander
 * effect and chase turns on the seek effect. Throw and nyiruk are the two attacks. updateBehavior
 * advances the timers and calls updateChase about once per second while a target exists, and
 * updateChase chooses between a throw and a nyiruk dash. updateBehavior also places the two claw
 * hitboxes at Spine bone positions. The claws exist from onAdded until onStaminaDepleted releases
 * them, and they are active only during the nyiruk attack animation.
 */
package game.enemy;

import app.ai.SeekBehavior;
import app.ai.WanderBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import com.esotericsoftware.spine.Bone;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import effects.BoneStepEffect;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class SuanggiBoss extends RevivableEnemy {
  protected float retreatX;
  protected float retreatY;
   /**
    * Event ids are drawn from IdGenerator when the class loads. They are fired when the Spine
    * animation emits its "throw" and "dust" events.
    */
   public static final int THROW_EVENT = IdGenerator.nextId();
   public static final int DUST_EVENT = IdGenerator.nextId();
   private final AnimState patrolState = new AnimState("patrol");
   private final AnimState chaseState = new AnimState("chase");
   private final AnimState throwState = new AnimState("throw");
   private final AnimState nyirukState = new AnimState("nyiruk");
   private final AnimState nyirukAttackState = new AnimState("nyiruk_attack");
   private final AnimState diedGndState = new AnimState("died_gnd");
   /**
    * Both movement effects are registered in the constructor and start disabled. State listeners
    * switch them on and off, so each one runs only inside its own states.
    */
   private final WanderBehavior wander = new WanderBehavior(1280.0F, 192.0F);
   private final SeekBehavior seek = new SeekBehavior();
   /**
    * Both bones are looked up by name once. Their world position and rotation place the claw
    * hitboxes on every update.
    */
   private final Bone rightClawBone;
   private final Bone leftClawBone;
   /**
    * The claws stay null until onAdded creates them and are nulled again in onStaminaDepleted. The
    * per-frame placement skips whichever claw is null.
    */
   private Hitbox leftClaw;
   private Hitbox rightClaw;
   /**
    * Counts down. Each time it drops below zero it is reset to 1, so updateChase runs at most
    * about once per second.
    */
   private float aiTimer;
   private int throwCount;
   /**
    * Seconds since the last throw attempt. A throw needs more than 3.
    */
   private float dashTimer;
   /**
    * Seconds since the last nyiruk decision. A new one is made once this passes 4.
    */
   private float idleTimer7;

   public SuanggiBoss(BaseEnemy.SpawnData context) {
      super(context);
      this.setSize(135.0F, 77.0F);
      this.spawnList.add(new BoneStepEffect());
      this.spawnList.add(new BoneStepEffect());
      this.spawnList.add(new BoneStepEffect());
      this.spawnList.add(new BoneStepEffect());
      this.retreatX = -200.0F;
      this.retreatY = -300.0F;
      this.maxSpeed = 70.0F;
      this.setMaxSpeed(300.0F);
      this.setMoveDirection(0.0F);
      // Max stamina is 50, lowered to 20 when GameSettings.musicEnabled is set.
      this.setMaxStamina(50.0F);
      if (GameSettings.musicEnabled) {
         this.setMaxStamina(20.0F);
      }

      this.addActor(
         this.animation = new SpineMeshActor(
            AssetFiles.resolveFile("anim/suanggi.atlas"), AssetFiles.resolveFile("anim/suanggi.skel")
         )
      );
      this.headBone = this.animation.findBone("bone3");
      this.rightClawBone = this.animation.findBone("bone14");
      this.leftClawBone = this.animation.findBone("bone13");
      // Allowed moves: idle to patrol or chase, patrol and chase to each other, chase on to throw
      // or nyiruk, nyiruk to its attack, and patrol to laugh.
      this.idleState.addTransition(this.patrolState);
      this.idleState.addTransition(this.chaseState);
      this.patrolState.addTransition(this.chaseState);
      this.chaseState.addTransition(this.patrolState);
      this.chaseState.addTransition(this.throwState);
      this.chaseState.addTransition(this.nyirukState);
      this.nyirukState.addTransition(this.nyirukAttackState);
      this.patrolState.addTransition(this.laughState);
      this.addEffect(this.wander);
      this.addEffect(this.seek);
      this.seek.setMaxSpeed(400.0F);
      this.seek.setHeightLimit(200.0F);
      this.wander.setEnabled(false);
      this.seek.setEnabled(false);
      // Maps Spine animation events by name to game events. The throw event carries a
      // ScreenData(0) and the dust event carries no data.
      this.animation.setEventListener(new SpineActor.NameCallback() {
         @Override
         public void onEvent(String name) {
            if (name.equals("throw")) {
               SuanggiBoss.this.fireEvent(THROW_EVENT, new BaseScreen.ScreenData(0));
            } else if (name.equals("dust")) {
               SuanggiBoss.this.fireEvent(DUST_EVENT);
            }
         }
      });
      this.laughState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.animation.setAnimation("laugh", true, 1.0F);
         }
      });
      this.idleState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.animation.setAnimation("idle", true, 1.0F);
         }
      });
      // Wander is switched on when patrol is entered and off again when it is left.
      this.patrolState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.wander.setEnabled(true);
            SuanggiBoss.this.animation.setAnimation("idle", true, 1.0F);
         }
      });
      this.patrolState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            SuanggiBoss.this.wander.setEnabled(false);
         }
      });
      // Seek follows whatever target onAttackStart gave it, and only while chase is the current
      // state.
      this.chaseState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.seek.setEnabled(true);
         }
      });
      this.chaseState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            SuanggiBoss.this.seek.setEnabled(false);
         }
      });
      // Once the hit animation finishes, stamina is zeroed unless the boss died from the hit, and
      // the state is then forced back to patrol.
      this.attackedState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.animation
               .setAnimationWithListener(
                  "attacked",
                  false,
                  1.0F,
                  new SpineActor.CompleteListener() {
                     @Override
                     public void onComplete() {
                        if (!SuanggiBoss.this.isDead()) {
                           SuanggiBoss.this.setStamina(0.0F);
                        }

                        SuanggiBoss.this.setState(SuanggiBoss.this.patrolState, true);
                     }
                  }
               );
         }
      });
      this.attackState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.animation
               .setAnimationWithListener(
                  "attack",
                  false,
                  1.0F,
                  new SpineActor.CompleteListener() {
                     private void finishAttack() {
                        SuanggiBoss.this.setState(SuanggiBoss.this.patrolState, true);
                     }

                     @Override
                     public void onComplete() {
                        // Waits 0.3 seconds after the attack animation completes before forcing
                        // patrol.
                        SuanggiBoss.this.scheduler.addOneShot(0.3F, () -> this.finishAttack());
                     }
                  }
               );
         }
      });
      this.throwState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.playSound("boss3_attack");
            SuanggiBoss.this.animation.setAnimationWithListener("throw", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  SuanggiBoss.this.setState(SuanggiBoss.this.patrolState, true);
               }
            });
         }
      });
      // The nyiruk dash tightens seek to a 32 height limit at speed 600, and the exit listener
      // restores the constructor's 200 and 400. checkReturn runs 3 seconds after entry and forces
      // patrol only if the boss is still in nyiruk. If the dash already moved on to its attack or
      // to another state, that state is left alone.
      this.nyirukState.setEnterListener(new AnimState.EnterListener() {
         private void checkReturn() {
            if (SuanggiBoss.this.state == SuanggiBoss.this.nyirukState) {
               SuanggiBoss.this.setState(SuanggiBoss.this.patrolState, true);
            }
         }

         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.seek.setEnabled(true);
            SuanggiBoss.this.seek.setHeightLimit(32.0F);
            SuanggiBoss.this.seek.setMaxSpeed(600.0F);
            SuanggiBoss.this.animation.setAnimation("nyiruk", true, 1.0F);
            SuanggiBoss.this.scheduler.addOneShot(3.0F, () -> this.checkReturn());
            SuanggiBoss.this.playSound("boss3_attack");
         }
      });
      this.nyirukState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            SuanggiBoss.this.seek.setEnabled(false);
            SuanggiBoss.this.seek.setHeightLimit(200.0F);
            SuanggiBoss.this.seek.setMaxSpeed(400.0F);
         }
      });
      // The claws can hit only while attack_nyiruk plays. Completion forces patrol, and that exit
      // deactivates both claws again.
      this.nyirukAttackState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.animation.setAnimationWithListener("attack_nyiruk", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  SuanggiBoss.this.setState(SuanggiBoss.this.patrolState, true);
               }
            });
            SuanggiBoss.this.leftClaw.setActive(true);
            SuanggiBoss.this.rightClaw.setActive(true);
         }
      });
      this.nyirukAttackState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            SuanggiBoss.this.leftClaw.setActive(false);
            SuanggiBoss.this.rightClaw.setActive(false);
         }
      });
      // Laughing also turns wander on and plays the laugh animation once before forcing patrol.
      // Patrol's exit listener is what later turns wander off.
      this.laughState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.wander.setEnabled(true);
            SuanggiBoss.this.playSound("boss3_laugh");
            SuanggiBoss.this.animation.setAnimationWithListener("laugh", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
                  SuanggiBoss.this.setState(SuanggiBoss.this.patrolState, true);
               }
            });
         }
      });
      // Leaving the hit reaction clears the short immunity that attackWithType sets after each
      // hit.
      this.attackedState.setExitListener(new AnimState.ExitListener() {
         @Override
         public void onExit() {
            SuanggiBoss.this.hitImmuneTimer = 0.0F;
         }
      });
      this.dyingState.setEnterListener(new AnimState.EnterListener() {
         @Override
         public void onEnter(int index) {
            SuanggiBoss.this.playSound("boss3_die");
            SuanggiBoss.this.animation.setAnimationWithListener("died", false, 1.0F, new SpineActor.CompleteListener() {
               @Override
               public void onComplete() {
               }
            });
         }
      });
   }

   /**
    * Acts only when the target can receive a hit. dx is the target's horizontal offset, and dy is
    * how far the boss's bottom sits above the target's. The method returns early when the target
    * is behind the boss, judged by the sign of dx against the sign of scaleX.
    */
   private void updateChase() {
      if (this.target.canReceiveHit()) {
         float dx = this.target.getX() - this.getX();
         float dy = this.getBottom() - this.target.getBottom();
         if (dx > 0.0F && this.getScaleX() < 0.0F) {
            return;
         }

         if (dx < 0.0F && this.getScaleX() > 0.0F) {
            return;
         }

         // A throw needs the boss 32 to 200 units above the target, more than 150 units away
         // horizontally, the target not guarding, and more than 3 seconds since the last attempt,
         // plus a 99% roll. Example: dx = -300 while facing left, dy = 100 and dashTimer = 3.5
         // starts a throw. The timer resets even when the throw state is refused, and in that case
         // the nyiruk check below still runs.
         if (dy < 200.0F
            && dy > 32.0F
            && Math.abs(dx) > 150.0F
            && MathUtils.randomBoolean(0.99F)
            && !this.target.isGuarding()
            && this.dashTimer > 3.0F) {
            this.dashTimer = 0.0F;
            if (this.startThrow()) {
               return;
            }
         }

         // Every 4-plus seconds a nyiruk dash starts, unless the target is guarding and the two
         // scaleX signs are not opposite. In that case the timer is only reset.
         if (this.idleTimer7 > 4.0F) {
            if (this.target.isGuarding()
               && (!(this.getScaleX() > 0.0F) || !(this.target.getScaleX() < 0.0F))
               && (!(this.getScaleX() < 0.0F) || !(this.target.getScaleX() > 0.0F))) {
               this.idleTimer7 = 0.0F;
            } else {
               this.idleTimer7 = 0.0F;
               this.setStateNoForce(this.nyirukState);
            }
         }
      }
   }

   /**
    * Runs one second after startRevive. It stops horizontal movement and jumps at speed 300.
    */
   private void resetAfterAttack() {
      this.setMoveDirection(0.0F);
      this.jumpWithSpeed(300.0F);
   }

   /**
    * Returns whether the throw state was accepted, so updateChase can fall through to the nyiruk
    * check when it was not.
    */
   private boolean startThrow() {
      this.throwCount = 0;
      return this.setStateNoForce(this.throwState);
   }

   @Override
   public void resetTarget() {
      // The seek target is cleared before the switch to patrol and before the base class resets
      // its own target.
      this.seek.setTarget(null);
      this.setStateNoForce(this.patrolState);
      super.resetTarget();
   }

   @Override
   protected void onAttackStart() {
      // The seek target is set before chase is entered, so seek already has it when chase's enter
      // listener enables it.
      this.seek.setTarget(this.target);
      this.setStateNoForce(this.chaseState);
      super.onAttackStart();
   }

   /**
    * Releases and nulls both claws, which stops their placement in updateBehavior. It sets move
    * direction 1 and clears the effects, which include wander and seek. onAdded rebuilds the claws
    * only because leftClaw is null again.
    */
   @Override
   protected void onStaminaDepleted() {
      super.onStaminaDepleted();
      this.leftClaw.release();
      this.leftClaw = null;
      this.rightClaw.release();
      this.rightClaw = null;
      this.setMoveDirection(1.0F);
      this.clearEffects();
   }

   @Override
   public void beginStalk() {
      super.beginStalk();
      this.setState(this.patrolState, true);
      this.playSound("boss3_laugh");
   }

   @Override
   public void onAdded() {
      super.onAdded();
      // Wander's home is the position at which the boss is added to the world.
      this.wander.setHome(this.getX(), this.getY());
      if (this.leftClaw == null) {
         this.leftClaw = new Hitbox(this);
         this.leftClaw.setSize(40.0F, 40.0F);
         this.getWorld().addActor(this.leftClaw);
         this.rightClaw = new Hitbox(this);
         this.rightClaw.setSize(40.0F, 40.0F);
         this.getWorld().addActor(this.rightClaw);
      }
   }

   @Override
   protected boolean canSlide() {
      return false;
   }

   @Override
   protected void updateBehavior(float dt) {
      super.updateBehavior(dt);
      this.dashTimer += dt;
      this.idleTimer7 += dt;
      this.aiTimer -= dt;
      if (this.aiTimer < 0.0F) {
         this.aiTimer = 1.0F;
         if (this.target != null) {
            this.updateChase();
         }
      }

      // While alive and moving downward, it tests a point 50 units below the bottom for static
      // geometry. When that point is not free it calls jumpWithSpeed(0).
      if (!this.isDead() && this.getVelocityY() < 0.0F && !this.getWorld().isFreeOfStatic(this.getX(), this.getBottom() - 50.0F, -1)) {
         this.jumpWithSpeed(0.0F);
      }

      if (this.state == this.nyirukState) {
         if (this.target != null) {
            scratchVector.x = this.target.getX() - this.getX();
            scratchVector.y = this.target.getY() - this.getY();
            // 16900 is 130 squared, so the attack starts within 130 units. Example: an offset of
            // (100, 80) gives 10000 + 6400 = 16400, which triggers it.
            if (scratchVector.len2() < 16900.0F) {
               this.setStateNoForce(this.nyirukAttackState);
            }
         } else {
            // Losing the target in the middle of a dash forces the boss straight back to patrol.
            this.setState(this.patrolState, true);
         }
      }

      // Each claw sits at its bone's world position relative to the actor, pushed 15 units along
      // the bone's rotation. When the boss faces left (negative scaleX) the x offsets are
      // mirrored. Example: a bone at worldX 40 with rotation 90 gives an offset of (0, 15), so the
      // claw goes to X+40 facing right or X-40 facing left, and Y+worldY+15 either way.
      if (this.leftClaw != null) {
         float x = this.getX() + this.leftClawBone.getWorldX();
         float degree = this.leftClawBone.getRotation();
         scratchVector.set(15.0F, 0.0F);
         scratchVector.rotateDeg(degree);
         if (this.getScaleX() < 0.0F) {
            x = this.getX() - this.leftClawBone.getWorldX();
            scratchVector.x = -scratchVector.x;
         }

         this.leftClaw.setX(x + scratchVector.x);
         this.leftClaw.setY(this.getY() + this.leftClawBone.getWorldY() + scratchVector.y);
      }

      if (this.rightClaw != null) {
         float x = this.getX() + this.rightClawBone.getWorldX();
         float degree = this.rightClawBone.getRotation();
         scratchVector.set(15.0F, 0.0F);
         scratchVector.rotateDeg(degree);
         if (this.getScaleX() < 0.0F) {
            x = this.getX() - this.rightClawBone.getWorldX();
            scratchVector.x = -scratchVector.x;
         }

         this.rightClaw.setX(x + scratchVector.x);
         this.rightClaw.setY(this.getY() + this.rightClawBone.getWorldY() + scratchVector.y);
      }
   }

   @Override
   public Image getIcon() {
      return ImageFactory.atlasImage(Atlases.guiAtlas, "boss3_head");
   }

   @Override
   protected void updateTilt() {
      super.updateTilt();
      // In patrol, a lastHitTimer below 1 is pushed back up to 1, with a 70% chance of an alert.
      // This fires once per drop of the timer below 1.
      if (this.state == this.patrolState && this.lastHitTimer < 1.0F) {
         this.lastHitTimer = 1.0F;
         if (MathUtils.random(0.0F, 1.0F) < 0.7F) {
            this.playAlert();
         }
      }
   }

   @Override
   public void startRevive() {
      super.startRevive();
      SuanggiBoss self = this;
      this.scheduler.addOneShot(1.0F, () -> self.resetAfterAttack());
   }

   @Override
   public void collectItems(Array itemDrops) {
      super.collectItems(itemDrops);
      this.isDead();
   }

   @Override
   public int attackWithType(GameActor attacker, float fromX, float fromY, float amount, int type) {
      // Positive damage is halved while stamina is above 1, so 20 becomes 10. A hit that leaves
      // the boss alive grants 0.02 seconds of hit immunity.
      if (amount > 0.0F && this.getStamina() > 1.0F) {
         amount *= 0.5F;
      }

      int ok = super.attackWithType(attacker, fromX, fromY, amount, type);
      if (!this.isDead()) {
         this.hitImmuneTimer = 0.02F;
      }

      return ok;
   }

   @Override
   public int getKind() {
      return 0;
   }
}
