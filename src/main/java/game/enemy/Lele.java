/*
 * Drives an enemy that switches between an upright mode, in which it lunges and runs at its
 * target, and a ground-bound dive mode, in which it jitters about, homes in and splats. Its
 * behaviour is held in AnimState objects. Enter and exit listeners start Spine animations, add or
 * remove movement effects and toggle an attack hitbox. Animation completion callbacks send it back
 * to idle or dive. Keyframe events named "move" and "move2" push the body forward through lunge.
 * Each frame, updateBehavior counts down timers that pick the next move, keeps the hitbox at a
 * bone tip and retries the dive splat.
 */
package game.enemy;

import effects.BoneStepEffect;
import app.events.IdGenerator;
import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.ai.HomingBehavior;
import app.ai.JitterChaseBehavior;
import app.spine.SpineActor.CompleteListener;
import app.spine.SpineActor.NameCallback;
import app.spine.SpineMeshActor;
import game.level.CatchArea;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Lele extends BaseEnemy {
    protected float hurtDuration;

  /**
   * Event id fired when the Spine animation emits its "splat" keyframe event.
   */
  public static final int SPLAT_STATE = IdGenerator.nextId();
  /**
   * Seconds left in idle before the next move is chosen; refilled from a range that shrinks as the
   * level rises.
   */
  private float moveTimer;
  /**
   * Hitbox owned by this enemy: created and added to the world in onAdded, destroyed and nulled in
   * onRemoved. The move-attack listeners use it without a null check, so that state may only be
   * entered after onAdded.
   */
  private Projectile attackBox;
  /**
   * Countdown between dive attempts: 0.2 s after a failed try, 2 s after a successful one.
   */
  private float diveTimer;

  public Lele(SpawnData data) {
    super(data);
    
    sightRange = 500f;
    range = 180;
    sightRange = 180;
    hurtDuration = 0.4f;

    addSpawnItem(new BoneStepEffect());
    addSpawnItem(new BoneStepEffect());

    // The same shape that resetBody restores.
    setBodySize(35, 130, 45);

    setMaxStamina(5);

    animation = new SpineMeshActor(Atlases.levelAtlas, 
        AssetFiles.resolveFile("anim/lele.skel"));
    animation.setY(0);
    animation.setScaleX(-1);
    addActor(animation);

    // Bone whose world position and rotation place attackBox each frame.
    bone = animation.findBone("bone5");
    
    // The dive states form their own group: dive may lead to chase or splat, and chase may lead to
    // splat.
    idleState.addTransition(moveState);
    idleState.addTransition(moveAttackState);
    
    diveState.addTransition(diveChaseState);
    diveState.addTransition(diveSplatState);
    diveChaseState.addTransition(diveSplatState);
    
    // Keyframe events in the run animations time the lunges, so each push lines up with a stride.
    animation.setEventListener(new NameCallback() {
      @Override
      public void onEvent(String name) {
        if (name.equals("move")) {
          lunge(0);
        } else if (name.equals("move2")) {
          lunge(1);
        } else if (name.equals("splat")) {
          fireEvent(SPLAT_STATE);
        }
      }
    });
    
    idleState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        // On the ground, idle hands straight over to dive, so the idle loop only plays off the
        // ground.
        if (isOnGround()) {
          setState(diveState, true);
        } else {
          animation.setAnimation("idle", true, 1f);
        }
      }
    });
    
    moveState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        // The run plays once and then returns to idle, which restarts the moveTimer countdown.
        animation.setAnimationWithListener("Run", false, 1f, 
            new CompleteListener() {
          @Override
          public void onComplete() {
            setState(idleState, true);
          }
        });
      }
    });
    
    moveState.setExitListener(new AnimState.ExitListener() {
      @Override
      public void onExit() {
        // lunge lowers damping to 0.05 so the push carries; restoring 0.8 here stops the slide.
        damping = 0.8f;
      }
    });
    
    laughState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        animation.setAnimationWithListener("laugh", false, 1f, 
            new CompleteListener() {
          @Override
          public void onComplete() {
            setState(idleState, true);
          }
        });
        
        playSound("lele2");
      }
    });
    
    moveAttackState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        animation.setAnimationWithListener("Run2", false, 1f, 
            new CompleteListener() {
          @Override
          public void onComplete() {
            setState(idleState, true);
          }
        });
        
        // The hitbox can only hit while the Run2 attack plays; the exit listener turns it off
        // again.
        attackBox.setActive(true);
        
        if (MathUtils.randomBoolean()) {
          playSound("lele2");
        } else {
          playSound("lele1");
        }
      }
    });
    
    moveAttackState.setExitListener(new AnimState.ExitListener() {
      @Override
      public void onExit() {
        damping = 0.8f;
        
        attackBox.setActive(false);
      }
    });
    
    attackState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        String anim = isOnGround() ? "dive_attack" : "attack";
        animation.setAnimationWithListener(anim, false, 1f, 
            new CompleteListener() {
          @Override
          public void onComplete() {
            setState(idleState, true);
          }
        });
        
        playSound("lele2");
      }
    });
    
    attackedState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        String anim = isOnGround() ? "Hurt2" : "Hurt";
        animation.setAnimation(anim, false, 1f);
        
        playSound("lele3");
      }
    });
    
    dyingState.setEnterListener(index -> this.die(index));
    
    diveState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        animation.setAnimation("dive", true, 1f);
        
        // The jitter chase is removed by class on exit, so entering dive again never stacks a
        // second one.
        JitterChaseBehavior chaseBehavior = new JitterChaseBehavior(getWorld(), 448, 200);
        addEffect(chaseBehavior);
      }
    });
    
    diveState.setExitListener(new AnimState.ExitListener() {
      @Override
      public void onExit() {
        removeEffect(JitterChaseBehavior.class);
      }
    });
    
    diveChaseState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        // With no target, the state is entered with no homing effect and no change of animation.
        if (target == null) {
          return;
        }
        
        animation.setAnimation("dive", true, 1f);
        
        HomingBehavior homingBehavior = new HomingBehavior();
        homingBehavior.setTarget(target);
        homingBehavior.setMaxSpeed(150);
        addEffect(homingBehavior);
      }
    });
    
    diveChaseState.setExitListener(new AnimState.ExitListener() {
      @Override
      public void onExit() {
        removeEffect(HomingBehavior.class);
      }
    });
    
    diveSplatState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        animation.setAnimationWithListener("dive_splat", false, 1f, 
            new CompleteListener() {
          @Override
          public void onComplete() {
            // After the splat, the enemy goes back to dive, which re-adds the jitter chase.
            setState(diveState, true);
          }
        });
      }
    });
  }

  @Override
  public void resetTarget() {
    super.resetTarget();
    
    // Losing or changing target while on the ground forces the dive loop.
    if (isOnGround()) {
      setState(diveState, true);
    }
  }
  
  @Override
  protected void onAttackStart() {
    super.onAttackStart();

    // On the ground, an attack start becomes a homing chase, tried through setStateNoForce.
    if (isOnGround()) {
      setStateNoForce(diveChaseState);
    }
  }
  
  @Override
  protected void playSound(String name) {
    // Sounds are skipped while the enemy is off screen.
    if (isOnScreen()) {
      SoundManager sm = SoundManager.getInstance();
      sm.play(name);
    }
  }
  
  @Override
  public void onTargetLost(GameActor oldTarget) {
    super.onTargetLost(oldTarget);
  }
  
  @Override
  public void beginStalk() {
    super.beginStalk();

    playSound("lele1");
  }

  @Override
  public void onAdded() {
    super.onAdded();
    
    // The guard creates the hitbox once even if the actor is added again. It needs getWorld, so it
    // can't be built in the constructor.
    if (attackBox == null) {
      attackBox = new Projectile(this);
      getWorld().addActor(attackBox);
    }
  }


  @Override
  protected boolean hasWeapon() {
    return true;
  }

  @Override
  protected void resetBody() {
    super.resetBody();
    
    // The bottom edge is kept in place: with a bottom of 100 and a height of 130, Y becomes 165.
    float bottomY = getBottom();
    setBodySize(35, 130, 45);
    setY(bottomY + getHeight() / 2);

    fireEvent(EVENT_JUMP);
  }

  @Override
  public void refresh() {
    super.refresh();
  }

  @Override
  protected void updateBehavior(float delta) {
    super.updateBehavior(delta);

    if (state == idleState) {
      moveTimer -= delta;

      // Decide the next thing to do.
      if (moveTimer < 0) {
        moveTimer = 1;
        moveTimer = MathUtils.random(2f, 2.2f);
        // Levels 0 to 5 and above get shorter pauses: level 0 waits 2 to 2.2 s, level 5 or more
        // only 0.1 to 0.3 s. Negative levels keep the range set just before.
        if (getLevel() == 0) {
          moveTimer = MathUtils.random(2f, 2.2f);
        } else if (getLevel() == 1) {
          moveTimer = MathUtils.random(1.5f, 1.7f);
        } else if (getLevel() == 2) {
          moveTimer = MathUtils.random(1f, 1.5f);        
        } else if (getLevel() == 3) {
          moveTimer = MathUtils.random(0.6f, 1.0f);        
        } else if (getLevel() == 4) {
          moveTimer = MathUtils.random(0.3f, 0.6f);        
        } else if (getLevel() >= 5) {
          moveTimer = MathUtils.random(0.1f, 0.3f);        
        }

        // A move-attack is tried first; a plain run follows only when that fails and the enemy
        // isn't busy.
        if (!tryMoveAttack()) {
          if (!isBusy()) {
            setStateNoForce(moveState);
          }
        }
      }
    }
    
    // Keep the attack box at the tip of the bone.
    if (attackBox != null) {
      // The hitbox sits 44 units along the bone's world rotation. When the scale is negative, the
      // bone's x and the offset are subtracted to mirror it. At angle 0 and facing right, the box
      // x is getX() + boneX + 44.
      float angle = bone.getWorldRotationX();

      offset.setAngleDeg(angle);
      
      if (getScaleX() > 0) {
        offset.set(44, 0);
        offset.setAngleDeg(angle);
        attackBox.setX(getX() + bone.getWorldX() + offset.x);
        attackBox.setY(getY() + bone.getWorldY() + offset.y);
      } else {
        offset.set(-44, 0);
        offset.setAngleDeg(angle);
        attackBox.setX(getX() - bone.getWorldX() - offset.x);
        attackBox.setY(getY() + bone.getWorldY() + offset.y);
      }
    }
    
    // A dive splat is retried every 0.2 s while grounded with a target.
    if (isOnGround()) {
      if (target != null) {
        diveTimer -= delta;
        if (diveTimer < 0) {
          diveTimer = 0.2f;
          if (tryDive()) {
            diveTimer = 2f;
          }
        }
      }
    }
  }

  @Override
  public void onWallHit(Array areas) {
    super.onWallHit(areas);

    // Hitting a wall flips the facing, so the next lunge goes the other way.
    setScaleX(-getScaleX());
  }

  @Override
  public void onRemoved() {
    super.onRemoved();

    if (attackBox != null) {
      attackBox.destroy();
      attackBox = null;
    }
  }
  
  private void die(int prevState) {
    // Fades out and plays the death clip for the current mode at 1.3x speed.
    triggerFade();
    
    String anim = isOnGround() ? "Dead2" : "Dead";
    this.animation.setAnimation(anim,  
        false, 1.3f);
    
    playSound("enemy20_die");
  }

  @Override
  protected void onGrabbed(CatchArea area) {
    super.onGrabbed(area);

    // Grabbed on the ground, it drops into dive with a wider, lower body of 120 by 98 and keeps
    // its bottom edge.
    if (isOnGround()) {
      setState(diveState, true);
      
      float bottomY = getBottom();
      setBodySize(120, 98);
      setY(bottomY + getHeight() / 2);
  
      fireEvent(EVENT_JUMP);
    }
  }

  protected void lunge(int speed) {
    // Speed code 1 gives 800; any other value gives 600. The push is added to the current x
    // velocity in the facing direction. For example, vx 100 facing right with code 1 gives 900, or
    // 300 when terrainType is 1.
    float speed2 = 600;
    if (speed == 1) {
      speed2 = 800;
    }

    Vector2 v = new Vector2(0, 0);
    v.set(getVelocity().x, 0);
    if (getScaleX() > 0) {
      v.x += speed2;
    } else {
      v.x -= speed2;
    }
    
    if (terrainType == 1) {
      v.x /= 3f;
    }

    Vector2 dir = new Vector2();

    // Follow the slope of the ground.
    Vector2 normal = getSlopeNormal();
    // On a slope, the normal is turned 90 degrees into the tangent that points the way of travel.
    // v is then rotated by the angle between them so the lunge runs along the slope. Its y part is
    // added to the current vertical velocity.
    if (!normal.isZero()) {
      dir.set(normal);
      float angle = 0;
      if (v.x > 0) {
        dir.rotate90(-1);
        angle = dir.angleDeg(v);
      } else {
        dir.rotate90(1);
        angle = dir.angleDeg(v);
      }

      v.rotateDeg(angle);
      setVelocityX(v.x);
      setVelocityY(getVelocityY() + v.y);
    } else {
      setVelocityX(v.x);
    }

    // Near-zero damping lets the lunge glide; the exit listeners of the move states set it back to
    // 0.8.
    damping = 0.05f;

    fireEvent(EVENT_GUARD);
  }
  
  @Override
  public int getKind() {
    return 24;
  }

  /**
   * Succeeds only for a hittable target within 260 units horizontally whose bottom is from 64
   * below to 128 above this one's. For example, dx 200 and dy 50 pass.
   */
  private boolean tryMoveAttack() {
    if (target == null) {
      return false;
    }

    if (!target.canReceiveHit()) {
      return false;
    }

    float ydiff = target.getBottom() - getBottom();
    float xdiff = target.getX() - getX();
    if (Math.abs(xdiff) < 260 && ydiff > -64 && ydiff < 128) {
      return setStateNoForce(moveAttackState);
    }
    return false;
  }
  
  /**
   * The caller checks target for null before calling. The target must be airborne and hittable, on
   * the side the enemy faces, and this enemy no more than 30 units below its ground top. The
   * target must also be within 350 units horizontally and from 0 to 100 units above.
   */
  private boolean tryDive() {
    if (target.isOnGround()) {
      return false;
    }
    
    if (!target.canReceiveHit()) {
      return false;
    }
    
    float xdiff = target.getX() - getX();
    float ydiff = target.getY() - getY();
    if (xdiff > 0 && getScaleX() < 0) {
      return false;
    }
    if (xdiff < 0 && getScaleX() > 0) {
      return false;
    }
    
    if (getGround().getTop() - getY() > 30) {
      return false;
    }
    
    if (Math.abs(xdiff) < 350 && ydiff > 0 && ydiff < 100) {
      return setStateNoForce(diveSplatState);
    }
    return false;
  }

  /**
   * Field initializers run after super(data) returns and before the rest of the constructor, so
   * these states already exist when the listeners are wired.
   */
  private final AnimState moveState = new AnimState("move");
  private final AnimState moveAttackState = new AnimState("move_attack");
  private final AnimState diveState = new AnimState("dive");
  private final AnimState diveChaseState = new AnimState("dive_chase");
  private final AnimState diveSplatState = new AnimState("dive_splat");
  /**
   * Scratch vector reused each frame to place the hitbox.
   */
  private final Vector2 offset = new Vector2();
  private com.esotericsoftware.spine.Bone bone;
}
