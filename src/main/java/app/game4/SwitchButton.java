/*
 * A pressure switch actor: contact with a CharacterActor or GameObject turns it on and starts a
 * 0.1 second timer, and update turns it back off once the timer runs out, unless auto-off has been
 * disabled. Each real state change swaps the visible on or off image, fires event 1 and plays a
 * sound when on screen.
 */
package app.game4;

import app.collision.GameActor;
import app.screen.ImageFactory;
import game.objects.GameObject;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import game.enemy.CharacterActor;

public class SwitchButton extends GameActor {
   private Image offImage;
   private Image onImage;
   private boolean isOn;
   /**
    * Seconds left before auto-off; it counts down only while positive.
    */
   private float autoOffTimer;
   private boolean autoOffEnabled = true;
   private int switchId;

   public SwitchButton(int switchId) {
      this.switchId = switchId;
      this.setBodySize(36.0F, 6.0F);
      Actor base = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_base");
      this.addActor(base);
      base.setX(-base.getWidth() / 2.0F);
      // The base and both button images are centered horizontally on the actor's origin and
      // shifted 4 units down, with the buttons 2 units above the base.
      base.setY(-this.getHeight() / 2.0F + -4.0F);
      this.onImage = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_on");
      this.addActor(this.onImage);
      this.onImage.setX(-this.onImage.getWidth() / 2.0F);
      this.onImage.setY(-this.getHeight() / 2.0F + 2.0F + -4.0F);
      this.offImage = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_off");
      this.addActor(this.offImage);
      this.offImage.setX(-this.offImage.getWidth() / 2.0F);
      this.offImage.setY(this.onImage.getY());
      // isOn starts false, so this call changes no state; the off image, added last, draws over
      // the on image.
      this.turnOff();
   }

   private void turnOff() {
      // Both transitions fire event 1 only on an actual state change; the sound plays only
      // while on screen.
      if (this.isOn) {
         this.offImage.setVisible(true);
         this.onImage.setVisible(false);
         this.isOn = false;
         this.fireEvent(1);
         if (this.isOnScreen()) {
            SoundManager.getInstance().play("tut");
         }
      }

   }

   private void turnOn() {
      if (!this.isOn) {
         this.offImage.setVisible(false);
         this.onImage.setVisible(true);
         this.isOn = true;
         this.fireEvent(1);
         if (this.isOnScreen()) {
            SoundManager.getInstance().play("tut");
         }
      }

   }

   @Override
   public void update(float delta) {
      super.update(delta);
      // With auto-off disabled the timer is never decremented, so a pressed switch stays on.
      if (this.autoOffEnabled && this.autoOffTimer > 0.0F) {
         this.autoOffTimer -= delta;
         if (this.autoOffTimer < 0.0F) {
            this.turnOff();
         }
      }

   }

   public int getSwitchId() {
      return this.switchId;
   }

   public boolean isOn() {
      return this.isOn;
   }

   public void setAutoOff(boolean autoOff) {
      this.autoOffEnabled = autoOff;
   }

   @Override
   public void onContact(GameActor other) {
      super.onContact(other);
      // Pressed by a character or object; released shortly after contact ends
      if (other instanceof CharacterActor || other instanceof GameObject) {
         // Every qualifying contact restarts the timer at 0.1, even when the switch is already on.
         this.autoOffTimer = 0.1F;
         this.turnOn();
      }

   }
}
