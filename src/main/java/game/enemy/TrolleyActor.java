/*
 * Extends a running enemy with a trolley that tilts on slopes and carries up to two picked-up
 * items in a group that rotates with it. Picking up an item moves it into that group and forces
 * the steal state. onEquip reports the cargo through an update event and then empties it. When
 * stamina runs out, a drop event fires once and the trolley image is hidden. Both event ids are
 * allocated once, when the class loads.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import game.item.Pickup;
import app.screen.ImageFactory;
import app.screen.BaseScreen;
import app.spine.SpineActor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class TrolleyActor
  extends TuyulEnemy
{
  /**
   * Ids from IdGenerator, shared by all instances, for the trolley drop event and the cargo update
   * event.
   */
  public static final int dropEventId;
  public static final int updateEventId;
  private Group rotationGroup;
  /**
   * A separate 40 by 40 body with its own trolley image, returned by getTrolleyBody and set to
   * null once the drop event has fired.
   */
  private GameActor trolleyBody;
  private Image trolleyImage;
  private Array cargo;
  
  static {
    dropEventId = IdGenerator.nextId();
    updateEventId = IdGenerator.nextId();
  }
  
  public TrolleyActor(BaseEnemy.SpawnData context) {
    super(context);
    rotationGroup = new Group();
    cargo = new Array();
    setTransform(true);
    runSpeed = 325.0F;
    addActor(rotationGroup);
    trolleyImage = ImageFactory.atlasImage(Atlases.levelAtlas, "trolley");
    addActor(trolleyImage);
    trolleyImage.setX(10.0F);
    trolleyImage.setY(-getHeight() / 2.0F - 5.0F);
    trolleyImage.setOrigin(6.0F, trolleyImage.getHeight() - 4.0F);
    trolleyBody = new GameActor();
    trolleyBody.setBodySize(40.0F, 40.0F);
    Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "trolley");
    trolleyBody.addActor(image);
    image.setX(-image.getWidth() / 2.0F);
    image.setY(-image.getHeight() / 2.0F);
    showState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int n) {
            animation.setAnimationWithListener("show_trolley", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(runState, true);
                    }
                });
        }
    });
    // Run and steal play the same two layers: the legs on track 0 and the trolley top on track 1,
    // both at speed 1.4. The exit listeners clear track 1 so the top layer does not carry into
    // other states.
    runState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int n) {
            animation.setAnimation("run_bot", true, 1.4F);
            animation.setTrackAnimation(1, "run_top_trolley", true, 1.4F);
        }
    });
    runState.setExitListener(new AnimState.ExitListener() {
        @Override
        public void onExit() {
            animation.clearTrack(1);
        }
    });
    stealState.setEnterListener(new AnimState.EnterListener() {
        @Override
        public void onEnter(int n) {
            animation.setAnimation("run_bot", true, 1.4F);
            animation.setTrackAnimation(1, "run_top_trolley", true, 1.4F);
        }
    });
    stealState.setExitListener(new AnimState.ExitListener() {
        @Override
        public void onExit() {
            animation.clearTrack(1);
        }
    });
  }
  
  @Override
  protected void onEquip() {
    super.onEquip();
    // Fires only when there is cargo on board, and clears it afterwards so the same items are not
    // reported again.
    if (cargo.size > 0) {
      fireCargoEvent();
      cargo.clear();
    }
  }
  
  @Override
  protected void onStaminaDepleted() {
    // The null check makes the drop event fire at most once, even if stamina runs out again.
    if (trolleyBody != null) {
      fireEvent(TrolleyActor.dropEventId);
      trolleyBody = null;
    }
    super.onStaminaDepleted();
    trolleyImage.setVisible(false);
  }
  
  @Override
  protected void updateBehavior(float delta) {
    super.updateBehavior(delta);
    // Tilt the trolley to follow the slope, mirrored by facing direction
    Vector2 off = getSlopeNormal();
    // With transform on, a negative scaleX mirrors the children, so the sign is swapped by facing:
    // a normal with x > 0 gives -30 facing right and 30 facing left.
    if (off.x > 0.0F) {
      if (getScaleX() > 0.0F) {
        trolleyImage.setRotation(-30.0F);
      }
      else {
        trolleyImage.setRotation(30.0F);
      }
    }
    else if (off.x < 0.0F) {
      if (getScaleX() > 0.0F) {
        trolleyImage.setRotation(30.0F);
      }
      else {
        trolleyImage.setRotation(-30.0F);
      }
    }
    else {
      trolleyImage.setRotation(0.0F);
    }
    // Carried items sit in rotationGroup, so they take the same tilt as the trolley.
    rotationGroup.setRotation(trolleyImage.getRotation());
  }
  
  protected void fireCargoEvent() {
    fireEvent(TrolleyActor.updateEventId, new BaseScreen.ScreenData(cargo));
  }
  
  @Override
  public void pickUpItem(Pickup item) {
    // A third or later item is refused.
    if (cargo.size >= 2) {
      return;
    }
    rotationGroup.addActor(item);
    // The first item sits at (50, -20 + h/2) and the second at (45, h/2); for example, an item 30
    // tall lands at (50, -5) or (45, 15).
    float offx = 50.0F;
    float offy = -20.0F + (item.getHeight() / 2.0F);
    if (cargo.size == 1) {
      offx = 45.0F;
      offy = 0.0F + (item.getHeight() / 2.0F);
    }
    item.setX(offx);
    item.setY(offy);
    cargo.add(item);
    // Every accepted pickup forces the steal state.
    setState(stealState, true);
  }
  
  public GameActor getTrolleyBody() {
    return trolleyBody;
  }
}
