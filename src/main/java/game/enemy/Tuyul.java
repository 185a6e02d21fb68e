/*
 * Drives a larger enemy that carries a smaller TuyulEnemy, fires bullets through it and can throw
 * it at the target. It swaps in its own skeleton and adds a throw state. A bullet timer whose
 * delay depends on the level plays an overlay animation on track 1; the animation's keyframe
 * events then emit BULLET_STATE with a velocity of length 800. Throwing unlocks only once stamina
 * falls to 1 or less. It happens through the "throw_tuyul" event or at once on knockdown, and
 * emits THROW_STATE with the carried enemy. After the throw, the carried field is null, which
 * stops both timers, and the body shrinks.
 */
package game.enemy;

import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.screen.BaseScreen;
import app.spine.SpineActor.CompleteListener;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Tuyul extends PocongEnemy {

  /**
   * Event ids used to hand off the thrown enemy and each bullet velocity.
   */
  public static final int THROW_STATE = IdGenerator.nextId();
  public static final int BULLET_STATE = IdGenerator.nextId();

  public Tuyul(SpawnData data) {
    super(data);
    
    defaultHeight = 140;

    setBodySize(40, 140, 45);

    // The parent's skeleton actor is detached before this one replaces it.
    animation.remove();
    animation = new SpineMeshActor(Atlases.levelAtlas, 
        AssetFiles.resolveFile("anim/poyul.skel"));
    animation.setY(-30);
    addActor(animation);

    animation.setEventListener(name -> this.onAnimationEvent(name));

    this.dizzyAttach = animation.findBone("bone3");
    tuyulBone = animation.findBone("bone_tuyul");

    // A non-null tuyul means it is still carried; throwTuyul clears it.
    tuyul = new TuyulEnemy(new SpawnData());

    idleState.addTransition(throwTyulState);
    chaseState.addTransition(throwTyulState);

    throwTyulState.setEnterListener(new AnimState.EnterListener() {
      @Override
      public void onEnter(int prevState) {
        animation.setAnimationWithListener("attack_tuyul", false, 1f, 
            new CompleteListener() {
          @Override
          public void onComplete() {
            setState(idleState, true);
          }
        });
      }
    });

    // The first bullet delay depends on the level. At level 5 it is 0, so the first tick fires;
    // levels above 5 keep the default 0.
    int level = getLevel();

    if (level <= 1) {
      bulletTimer = MathUtils.random(2, 2.5f);
    } else if (level == 2) {
      bulletTimer = MathUtils.random(1.5f, 2f);
    } else if (level == 3) {
      bulletTimer = MathUtils.random(1.3f, 1.5f);
    } else if (level == 4) {
      bulletTimer = MathUtils.random(1f, 1.3f);
    } else if (level == 5) {
      bulletTimer = 0;
    }
  }

  @Override
  protected void resetHitbox() {
    super.resetHitbox();

    // While still carrying, the skeleton stays at the carrying offset of -30.
    if (tuyul != null) {
      animation.setY(-30);
    }
  }

  @Override
  protected void onHurt() {
    super.onHurt();

    // Throwing becomes possible once the hit leaves stamina at 1 or less.
    if (stamina.getValue() <= 1) {
      canThrow = true;
    }
  }

  @Override
  protected void onKnockdown() {
    super.onKnockdown();

    if (tuyul != null) {
      throwTuyul();
    }
  }

  private void fireBullet() {
    // Bullets start only from idle, run or chase. The target must be within 100 units vertically
    // and over 200 units away. The clip plays on track 1 over the body animation, and track 1 is
    // cleared when the clip ends.
    if (state != idleState && state != runState && state != chaseState) {
      return;
    }

    float xdiff = target.getX() - getX();
    float ydiff = target.getBottom() - getBottom();

    if (ydiff > -100 && ydiff < 100 && Math.abs(xdiff) > 200) {
      animation.setTrackAnimationWithListener(1, "attack_tuyul_bullet", false, 1f, 
          new CompleteListener() {
        @Override
        public void onComplete() {
          animation.clearTrack(1);
        }
      });
    }
  }

  @Override
  protected void updateBehavior(float delta) {
    super.updateBehavior(delta);

    if (canThrow && tuyul != null) {
      // Can throw tuyul.
      throwTimer -= delta;
      if (throwTimer < 0) {
        // Once throwing is unlocked, an attack decision is made every 3 s.
        throwTimer = 3;
        decideAttack();
      }
    }

    if (tuyul != null && target != null && target.canReceiveHit()) {
      bulletTimer -= delta;
      if (bulletTimer < 0) {
        // Levels above 5 keep this 1 s delay.
        bulletTimer = 1;
        int level = getLevel();
        if (level <= 1) {
          bulletTimer = MathUtils.random(2, 2.5f);
        } else if (level == 2) {
          bulletTimer = MathUtils.random(1.5f, 2f);
        } else if (level == 3) {
          bulletTimer = MathUtils.random(1.3f, 1.5f);
        } else if (level == 4) {
          bulletTimer = MathUtils.random(1f, 1.3f);
        } else if (level == 5) {
          bulletTimer = MathUtils.random(0.8f, 1.0f);
        }

        fireBullet();
      }
    }
  }

  private void resetSize() {
    // A bone scale of 0 hides the carried figure. The body shrinks to a height of 105 and keeps
    // its bottom edge.
    tuyulBone.setScale(0);

    float bottomY = getBottom();
    defaultHeight = 105;
    setBodySize(40, 105, 45);
    animation.setY(-15);
    setY(bottomY + getHeight() / 2);
  }

  private void throwTuyul() {
    // Reset the size.
    resetSize();

    // The event data is built before the field is cleared, so the receiver still gets the enemy.
    fireEvent(THROW_STATE, new BaseScreen.ScreenData(tuyul));
    tuyul = null;
    canThrow = false;
  }

  @Override
  protected void onAnimationEvent(String name) {
    super.onAnimationEvent(name);

    if (name.equals("throw_tuyul")) {
      throwTuyul();
    } else if (name.equals("tuyul_bullet")) {
      // Aims from this top edge to the target's top edge, or straight ahead with no target, then
      // scales to 800. For example, (300, 400) becomes (480, 640).
      Vector2 v = new Vector2();
      if (target != null) {
        v.x = target.getX() - getX();
        v.y = target.getTop() - getTop();
      } else {
        if (getScaleX() > 0) {
          v.x = 1;
        } else {
          v.x = -1;
        }
      }
      v.setLength(800);
      fireEvent(BULLET_STATE, new BaseScreen.ScreenData(v));
    } else if (name.equals("tuyul_bullet2")) {
      Vector2 v = new Vector2();
      if (target != null) {
        v.x = target.getX() - getX();
        v.y = target.getTop() - getTop();
      } else {
        if (getScaleX() > 0) {
          v.x = 1;
        } else {
          v.x = -1;
        }
      }
      v.setLength(800);
      // The second bullet is turned 10 degrees, clockwise when heading right and counter-clockwise
      // when heading left.
      if (v.x > 0) {
        v.rotateDeg(-10);
      } else {
        v.rotateDeg(10);
      }
      fireEvent(BULLET_STATE, new BaseScreen.ScreenData(v));
    }
  }

  @Override
  protected void decideAttack() {
    super.decideAttack();

    if (canThrow && tuyul != null && target != null && target.canReceiveHit()) {
      // Is within range.
      float xdiff = target.getX() - getX();
      float ydiff = target.getBottom() - getBottom();

      // A throw needs the target more than 200 units away, with its bottom from 2 below to 40
      // above this one's.
      if (Math.abs(xdiff) > 200 && ydiff > -2 && ydiff < 40) {
        setStateNoForce(throwTyulState);
      }
    }
  }

  private float throwTimer;
  private final AnimState throwTyulState = new AnimState("throw tuyul");
  private boolean canThrow = false; 
  
  private com.esotericsoftware.spine.Bone tuyulBone; 
  private TuyulEnemy tuyul;

  private float bulletTimer;
}
