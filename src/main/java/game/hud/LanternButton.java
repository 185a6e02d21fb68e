/*
 * A lantern toggle that shows on or off backgrounds and icons, plus the fuel percentage of the
 * inventory's FlagEquipment. A touch flips the on state and sends ACTION_ON or ACTION_OFF. In auto
 * mode a touch only sends ACTION_AUTO and leaves the state alone. refresh updates the percentage
 * and makes auto mode follow whether the equipment is active. It runs at construction and, while
 * the lantern is on, every 0.1 s from act.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.Inventory;
import app.items.FlagEquipment;
import app.screen.ImageFactory;
import app.screen.UiUtils;

public class LanternButton extends NotifyingGroup {
  public static final int ACTION_ON = IdGenerator.nextId();
  public static final int ACTION_OFF = IdGenerator.nextId();
  public static final int ACTION_AUTO = IdGenerator.nextId();

  private Image offBg;
  private Image onBg;
  private Image fireIcon;
  private Label fuelLabel;
  private Image offIcon;
  private Image onIcon;
  private Image autoIcon;

  /**
   * Changed only inside setOn; auto mode keeps it but hides the on and off icons.
   */
  private boolean lanternOn;
  private float blinkTimer;

  private boolean autoMode;

  /**
   * Starts at -1 so the first refresh writes the label even when the charge is 0%.
   */
  private int lastPercent = -1;

  public LanternButton() {
    setTransform(false);

    offBg = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_bg");
    addActor(offBg);
    setHeight(offBg.getHeight() + 10);
    setWidth(66);

    onBg = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_bg_on");
    addActor(onBg);

    fireIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_fire");
    addActor(fireIcon);
    fireIcon.setX(offBg.getX(Align.center) - fireIcon.getWidth() / 2);
    fireIcon.setY(offBg.getY() + 11);

    fuelLabel = UiUtils.createLabel("", Fonts.largeFont, Fonts.accentColor);
    addActor(fuelLabel);
    // The label is still empty here; refresh packs it and sets its x again once text exists.
    fuelLabel.setX(getWidth() - fuelLabel.getWidth());
    fuelLabel.setY(22);

    offIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_off");
    addActor(offIcon);
    offIcon.setX(getWidth() - offIcon.getWidth());
    offIcon.setY(4);

    onIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_btn_on");
    addActor(onIcon);
    onIcon.setPosition(offIcon.getX(), offIcon.getY());

    autoIcon = ImageFactory.atlasImage(Atlases.guiAtlas, "lantern_auto");
    addActor(autoIcon);
    autoIcon.setPosition(offIcon.getX(), offIcon.getY());
    autoIcon.setVisible(false);

    // Hides the on background, fire and on icon before the first refresh; the auto icon was hidden
    // above.
    setOn(false);

    addListener(new ClickListener() {
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (!autoMode) {
          setOn(!lanternOn);
          if (lanternOn) {
            notifyIndex(ACTION_ON);
          } else {
            notifyIndex(ACTION_OFF);
          }
        } else {
          notifyIndex(ACTION_AUTO);
        }
        // Returning false leaves the touch unclaimed, so the action runs on touch down and this
        // listener gets no matching touch up.
        return false;
      }
    });

    refresh();
  }

  public void act(float delta) {
    if (lanternOn) {
      blinkTimer -= delta;
      // While the lantern is off, act does not refresh, so the percentage and auto mode update
      // only when refresh is called from outside.
      if (blinkTimer < 0) {
        refresh();
        blinkTimer = 0.1f;
      }
    }

    super.act(delta);
  }

  public void refresh() {
    FlagEquipment switchEquipment = Inventory.getInstance().getFlagEquipment();
    // Example: a charge of 0.756 gives 75, shown as "75%"; the int cast truncates.
    int percent = (int) (switchEquipment.getCharge() * 100);
    if (percent != lastPercent) {
      String text = percent + "%";
      fuelLabel.setText(text);
      fuelLabel.pack();
      // Right-aligns the packed text to the button's 66 px width.
      fuelLabel.setX(getWidth() - fuelLabel.getWidth());
      lastPercent = percent;
    }

    if (switchEquipment.isActive() && !autoMode) {
      setAutoMode(true);
    } else if (!switchEquipment.isActive() && autoMode) {
      setAutoMode(false);
    }
  }

  public void setAutoMode(boolean autoMode) {
    this.autoMode = autoMode;
    // Reapplying the current state redraws the icons, so the auto icon replaces the on and off
    // icons, or gives them back.
    setOn(lanternOn);
  }

  public void setOn(boolean on) {
    if (on) {
      onIcon.setVisible(true);
      offIcon.setVisible(false);
      fireIcon.setVisible(true);
      offBg.setVisible(false);
      onBg.setVisible(true);
    } else {
      onIcon.setVisible(false);
      offIcon.setVisible(true);
      fireIcon.setVisible(false);
      offBg.setVisible(true);
      onBg.setVisible(false);
    }

    this.lanternOn = on;

    // Auto mode overrides only the small icons; the backgrounds and fire icon still reflect the on
    // or off state.
    if (autoMode) {
      onIcon.setVisible(false);
      offIcon.setVisible(false);
      autoIcon.setVisible(true);
    } else {
      autoIcon.setVisible(false);
    }
  }
}
