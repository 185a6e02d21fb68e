/*
 * A modal shop panel: a tinted full-size backdrop with a centred 450 by 450 Dialog holding a 3 by
 * 3 grid of item slots. setItems rebuilds the grid and fills the slots in order from SlotEntry
 * data, giving each an icon, a price badge and, for repairable items, a durability bar. Clicking a
 * slot's icon raises index 1 on that slot, which the grid passes on as notifyRange(2, slotIndex);
 * closing the dialog raises notifyIndex(1) on the grid.
 */
package app.market;

import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.ColorPanel;

import game.effect.ChatEffect;
import game.effect.Repairable;

import app.widgets.FlagButton;

import app.events.NotifyingGroup;

import game.hud.Dialog;
import game.hud.DurabilityBar;

import app.game4.Atlases;
import app.game4.CoinCounter;

import java.util.Iterator;

public class MerchantItemGrid extends NotifyingGroup {

   /**
    * Slots in row-major order, so a slot's position here equals the index that setItems gives it.
    */
   private Array items = new Array();
   private Dialog merchantView;

   private void onSlotSelected(ItemSlot slot) {
      notifyRange(2, slot.getIndex());
   }

   private void buildSlots(int sizeX, int sizeY) {
      for(int y = 0; y < sizeY; ++y) {
         for(int x = 0; x < sizeX; ++x) {
            final ItemSlot slot = new ItemSlot();
            items.add(slot);
            // Columns sit 120 apart, starting 120 left of the dialog's centre, so x=0,1,2 land at
            // centre-120, centre and centre+120. Rows step down by 110, starting 130 below the
            // dialog's top, and both coordinates are centre-aligned.
            float posX = x * 120.0F + merchantView.getWidth() / 2.0F - 120.0F;
            float posY = -y * 110.0F + merchantView.getHeight() - 130.0F;
            slot.setX(posX, 1);
            slot.setY(posY, 1);
            merchantView.addActor(slot);
            // The listener captures its own final slot, so each slot reports its own index.
            slot.setListener(new Listener() {
               @Override
               public void onValueChanged(int event, int value) {
                  onSlotSelected(slot);
               }
            });
         }
      }

   }

   /**
    * Removes the old slots from the dialog and builds a new 3 by 3 set, so icons, badges and bars
    * from an earlier fill are dropped.
    */
   public void resetSlots() {
      Iterator it = items.iterator();
      while(it.hasNext()) {
         ItemSlot slot = (ItemSlot)it.next();
         slot.remove();
      }
      items.clear();
      buildSlots(3, 3);
   }

   public void setItems(Array itemSlots) {
      resetSlots();
      int index = 0;

      SlotEntry slotEntry;
      // At most nine entries fit, since items.get throws for index 9 or above; with fewer entries
      // the remaining slots stay empty.
      for(Iterator it = itemSlots.iterator(); it.hasNext(); ++index) {
         slotEntry = (SlotEntry)it.next();
         ItemSlot slot = (ItemSlot)items.get(index);
         ChatEffect item = slotEntry.item;

         String iconRegionName = item.getIconName();
         slot.setIcon(iconRegionName);
         slot.setBadge(slotEntry.count, slotEntry.variant);
         slot.setIndex(index);

         // Repairable items get a bar 40 wide, set to the item's durability, centred across the
         // slot and 12 below its top.
         if(item instanceof Repairable) {
            DurabilityBar durabilityBar = new DurabilityBar(40.0F, 1);
            durabilityBar.setFraction(item.getDurability());
            slot.addActor(durabilityBar);
            durabilityBar.setX(slot.getWidth() / 2.0F, 1);
            durabilityBar.setY(slot.getHeight() - 12.0F);
         }
      }

   }
   
   public MerchantItemGrid(String title, float width, float height) {
      this.setSize(width, height);
      this.addActor(new ColorPanel(width, height, 0.6F));

      float dialogWidth = 450.0F;
      float dialogHeight = 450.0F;
      merchantView = new Dialog(title, dialogWidth, dialogHeight, false);
      merchantView.setX(getWidth() / 2.0F, 1);
      merchantView.setY(getHeight() / 2.0F, 1);
      merchantView.addCloseButton();
      merchantView.setListener(new Listener() {
         @Override
         public void onValueChanged(int event, int value) {
            // Only the close result is passed on; other dialog events are ignored.
            if(event == Dialog.RESULT_CLOSE) {
               notifyIndex(1);
            }

         }
      });
      this.addActor(merchantView);
   }

   /**
    * Data for one slot: the item, plus the badge amount and type that are passed to CoinCounter.
    */
   public static class SlotEntry {

      public ChatEffect item;
      public int count;
      public int variant;

   }

   private static class ItemSlot extends NotifyingGroup {
      private int index;
      private FlagButton icon;

      /**
       * Tries the GUI atlas first and falls back to a standalone image under images/ when the
       * region is missing. Each call adds another button, so it is called once on a new slot.
       */
      private void setIcon(String iconRegionName) {

         Image iconImage = ImageFactory.atlasImage(Atlases.guiAtlas, iconRegionName);
         if (iconImage == null) {
            iconImage = ImageFactory.image("images/" + iconRegionName);
         }
         icon = new FlagButton(iconImage);
         icon.setX(this.getWidth() / 2.0F, 1);
         icon.setY(this.getHeight() / 2.0F, 1);
         this.addActor(icon);
         icon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               notifyIndex(1);
            }
         });
      }

      private void setBadge(int badge, int badgeType) {
         // Zero or negative amounts show no badge.
         if (badge > 0) {
            CoinCounter counter = new CoinCounter(badge, badgeType);
            this.addActor(counter);
            counter.setX(this.getWidth() / 2.0F - counter.getWidth() / 2.0F);
            counter.setY(-counter.getHeight() / 2.0F);
            // Dim the price when the player cannot afford it
            if (badgeType == 1 && GamePrefs.getInstance().getTttppbValue() < badge) {
               counter.setDimmed(true);
            }

         }
      }

      public int getIndex() {
         return this.index;
      }

      public void setIndex(int i) {
         this.index = i;
      }

      /**
       * A fixed 80 by 80 slot with transform off and a 78 by 78 nine-patch background centred in
       * it.
       */
      private ItemSlot() {
         this.setTransform(false);
         this.setSize(80.0F, 80.0F);
         Image itemBg = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_item_bg"), 12, 12, 12, 12));
         itemBg.setSize(78.0F, 78.0F);
         this.addActor(itemBg);
         itemBg.setX(this.getWidth() / 2.0F, 1);
         itemBg.setY(this.getHeight() / 2.0F, 1);
      }

   }

}
