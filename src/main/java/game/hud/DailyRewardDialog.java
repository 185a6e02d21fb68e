/*
 * Dialog that shows five daily reward slots, dims the days already claimed in the current streak,
 * marks tomorrow's slot with an arrow and, unless today was already claimed, puts a claim button
 * under today's slot. The streak count and the last claim date come from GamePrefs. loadStreak
 * must run before buildSlots, because layout and button placement read the day index and flags it
 * sets. Clicking the button stores the chosen item or weapon pack and notifies CLAIM_ID with the
 * slot's reward type; callers read the claim through the two getters.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.ids.Weapon;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import game.item.Pickup;

import com.ralronix.poconghunter3.GamePrefs;

public class DailyRewardDialog extends Dialog {

  /**
   * Notification id taken from IdGenerator when the class loads and sent with the reward type on
   * each claim.
   */
  public static final int CLAIM_ID = IdGenerator.nextId();

  /**
   * Slots in display order; index i is day i + 1 of the streak.
   */
  private Array slots = new Array();
  private int streakDays;
  /**
   * Index of today's slot; it stays -1 until loadStreak sets it.
   */
  private int selectedIndex = -1;
  private boolean claimedToday;
  private Slot selected;
  private Pickup claimedItem;
  private Weapon claimedPack;

  public DailyRewardDialog(String title) {
    super(title, 640, 350, false);
    addCloseButton();

    // Read before loadStreak, which may reset it to 0.
    streakDays = GamePrefs.getInstance().getDalyCount();

    loadStreak();
    buildSlots();
  }

  // Compares today's date with the last claim date to continue or reset the streak
  private void loadStreak() {
    // Today's date is the first space-separated word of the build label, parsed with the same
    // yyyy/MM/dd pattern as the stored claim date.
    String buildLabel = GameSettings.buildLabel;
    String[] parts = buildLabel.split(" ");
    String todayText = parts[0].trim();

    try {
      String lastClaim = GamePrefs.getInstance().getDlrwdValue();
      // No stored claim date starts a fresh streak at the first slot.
      if (lastClaim.isEmpty()) {
        GamePrefs.getInstance().setDalyCount(0);
        streakDays = 0;
        selectedIndex = 0;
      } else {
        Date todayDate = new SimpleDateFormat("yyyy/MM/dd").parse(todayText);
        Date lastDate = new SimpleDateFormat("yyyy/MM/dd").parse(lastClaim);
        long diffMillis = todayDate.getTime() - lastDate.getTime();
        // Whole days between the two dates, rounded to the nearest day so a 23 or 25 hour day
        // still counts as one.
        long days = Math.round(diffMillis / (double) TimeUnit.DAYS.toMillis(1));
        // One day since the last claim continues the streak: with streakDays 3, today's slot is
        // index 3, the fourth. A value of 5 means all five slots were taken, so the count and the
        // stored date restart at the first slot.
        if (days == 1) {
          selectedIndex = streakDays;
          if (selectedIndex >= 5) {
            GamePrefs.getInstance().setDalyCount(0);
            GamePrefs.getInstance().setDlrwdValue("");
            streakDays = 0;
            selectedIndex = 0;
          }
        } else if (days == 0) {
          selectedIndex = streakDays - 1;
          claimedToday = true;
        } else {
          GamePrefs.getInstance().setDalyCount(0);
          GamePrefs.getInstance().setDlrwdValue("");
          streakDays = 0;
          selectedIndex = 0;
        }
      }
    } catch (ParseException e) {
      // A date that cannot be read offers no claim.
      claimedToday = true;
    }
  }

  /**
   * Puts a claim button, scaled to 0.6, under the slot at selectedIndex and keeps that slot in
   * selected. The slots must already be laid out so that their x is known.
   */
  private void addClaimButton() {
    Button btn = ButtonFactory.createPrimaryButton(GameSettings.languageTable.getLanguageIndex() == 1 ? "Ambil" : "Get");
    btn.setScale(0.6f);
    btn.setY(20);

    int i = 0;
    Iterator it = slots.iterator();
    while (it.hasNext()) {
      DailyRewardDialog.Slot slot = (DailyRewardDialog.Slot) it.next();
      if (i == selectedIndex) {
        // Slot groups draw their contents centred on the group's x, so half the scaled button
        // width is subtracted to centre the button under the slot.
        btn.setX(slot.group.getX() - btn.getWidth() * btn.getScaleX() / 2);
        selected = slot;
        break;
      }
      i++;
    }

    addActor(btn);
    // A group's scale is drawn only when transform is on, so without this the 0.6 scale would not
    // show.
    btn.setTransform(true);

    btn.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        // An item slot fills claimedItem and a pack slot fills claimedPack; coin slots fill
        // neither, and the reward type alone identifies them.
        if (selected.item != null) {
          claimedItem = selected.item;
        } else if (selected.pack != null) {
          claimedPack = selected.pack;
        }
        notifyRange(CLAIM_ID, selected.rewardType);
      }
    });
  }

  /**
   * Places the slots 120 units apart starting at x 80, all at y 100, fades the claimed ones, and
   * puts an arrow and a tomorrow label above the slot after today's. For example, with
   * selectedIndex 2 the arrow goes over the slot at x 440.
   */
  private void layoutSlots() {
    int i = 0;
    int futureIndex = selectedIndex + 1;

    float x = 80;
    Iterator it = slots.iterator();
    while (it.hasNext()) {
      DailyRewardDialog.Slot slot = (DailyRewardDialog.Slot) it.next();
      slot.group.setX(x);
      slot.group.setY(100);
      addActor(slot.group);

      // Slots below streakDays are days already claimed and are drawn at 0.3 alpha.
      if (i < streakDays) {
        slot.group.getColor().a = 0.3f;
      }

      // When today is the last slot, futureIndex is 5, no slot matches and no arrow is drawn.
      if (i == futureIndex) {
        Actor arrowActor = ImageFactory.atlasImage(Atlases.guiAtlas, "arrow");
        addActor(arrowActor);
        arrowActor.setX(slot.group.getX() - arrowActor.getWidth() / 2);
        arrowActor.setY(slot.group.getY() + 80);

        String label = GameSettings.languageTable.getLanguageIndex() == 1 ? "Besok" : "Tomw";
        Actor tomwActor = UiUtils.createLabel(label, Fonts.bodyFont, Fonts.lightColor);
        // Align 1 is centre, so the label is centred on the arrow's middle.
        tomwActor.setX(arrowActor.getX() + arrowActor.getWidth() / 2, 1);
        tomwActor.setY(arrowActor.getTop() + 5);
        addActor(tomwActor);
      }

      i++;
      x = (int) (x + 120);
    }
  }

  /**
   * True when the inventory holds item 21, the same id as the pass pickup offered in the fifth
   * slot.
   */
  private boolean isPassOwned() {
    if (Inventory.getInstance().hasItem(21)) {
      return true;
    }
    return false;
  }

  /**
   * Builds a slot centred on x 0: a coin sack, the plain coin icon for type 0 or the blue one for
   * any other type, and a counter for the amount placed below the origin.
   */
  private Group createCoinSlot(int amount, int type) {
    Group group = new Group();

    Actor sactk = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_sack_blank");
    group.addActor(sactk);
    sactk.setX(-sactk.getWidth() / 2);

    Actor icon;
    if (type == 0) {
      icon = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon");
    } else {
      icon = ImageFactory.atlasImage(Atlases.guiAtlas, "coin_icon_blue");
    }
    group.addActor(icon);
    icon.setX(-icon.getWidth() / 2);
    icon.setY(10);

    Actor valueCounter = new CoinCounter(amount, type);
    group.addActor(valueCounter);
    valueCounter.setX(-valueCounter.getWidth() / 2);
    valueCounter.setY(-5 - valueCounter.getHeight());

    return group;
  }

  private Group createItemSlot(String itemId) {
    Group group = new Group();
    Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, itemId);
    group.addActor(image);
    image.setX(-image.getWidth() / 2);
    return group;
  }

  /**
   * Creates the slots in day order: 25, 50 and 100 of type 0, then 100 of type 1. The fifth slot
   * holds the pass item when a level is complete and the pass is not owned, and a weapon pack
   * otherwise. It never sets rewardType, so it notifies with 0.
   */
  private void buildSlots() {
    Slot slot1 = new Slot();
    slot1.group = createCoinSlot(25, 0);
    slot1.rewardType = 1;
    this.slots.add(slot1);

    Slot slot2 = new Slot();
    slot2.group = createCoinSlot(50, 0);
    slot2.rewardType = 2;
    this.slots.add(slot2);

    Slot slot3 = new Slot();
    slot3.group = createCoinSlot(100, 0);
    slot3.rewardType = 3;
    this.slots.add(slot3);

    Slot gemRewardSlot = new Slot();
    gemRewardSlot.group = createCoinSlot(100, 1);
    this.slots.add(gemRewardSlot);
    gemRewardSlot.rewardType = 4;

    Slot rewardSlot = new Slot();
    boolean passNotOwned = !isPassOwned();
    if (GameSettings.levelComplete && passNotOwned) {
      rewardSlot.group = createItemSlot("pass_b");
      rewardSlot.item = Pickup.create(21, null);
    } else {
      rewardSlot.group = createItemSlot("sword_wood_attachment");
      rewardSlot.pack = Weapon.forId(2);
    }
    this.slots.add(rewardSlot);

    layoutSlots();

    // Layout runs first, because the button takes its x from the laid-out slot.
    if (!claimedToday) {
      addClaimButton();
    }
  }

  public Pickup getClaimedItem() {
    return claimedItem;
  }

  public Weapon getClaimedPack() {
    return claimedPack;
  }

  private class Slot {
    Group group;
    int rewardType;
    Pickup item;
    Weapon pack;
  }

}
