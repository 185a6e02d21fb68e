/*
 * Holds the player's persistent inventory as one lazily created instance: gold and gem, weapons
 * with a selected index, items, equipment, unlocked ids and three cosmetic lists. The constructor
 * rebuilds everything except the currencies from GamePrefs strings and id arrays, and gold and gem
 * are read from GamePrefs only when first used. Add and remove calls change memory only, except
 * that selection changes are written at once by setSelectedWeapon, which removeWeapon also calls.
 * saveAll, saveItems and saveEquipments write the lists back in the formats the constructor
 * parses, and reset drops the instance so the next getInstance reloads from GamePrefs.
 */
package app.game4;

import game.effect.ChatEffect;
import app.items.FlagEquipment;
import game.effect.Repairable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import app.events.EncodedCounter;
import app.ids.Weapon;
import app.screen.UiUtils;
import game.item.Pickup;
import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Skin;
import shields.Costume;

public class Inventory {
   /**
    * Shared instance, null until the first getInstance and again after reset.
    */
   private static Inventory instance = null;
   /**
    * Gold and gem stay null until getGold, getGem, addGold or addGem loads them, and saveAll
    * writes only counters that were loaded, so an untouched currency keeps its stored value.
    */
   private EncodedCounter gold;
   private EncodedCounter gem;
   /**
    * Running totals of amounts passed to addGold and addGem; they are never loaded from or saved
    * to GamePrefs, so they cover only this instance's lifetime.
    */
   private EncodedCounter goldEarned = new EncodedCounter();
   private EncodedCounter gemEarned = new EncodedCounter();
   /**
    * Kept free of 0 and duplicates by unlockId.
    */
   private Array<Integer> unlockedIds = new Array<>();
   private final Array<Weapon> weapons = new Array<>();
   /**
    * Index into weapons, or -1 for no selection; getSelectedWeapon and getSelectedWeaponIndex
    * reset it to -1 when it falls outside the list.
    */
   private int selectedWeapon = -1;
   private final Array<Pickup> items = new Array<>();
   private final Array<ChatEffect> equipments = new Array<>();
   /**
    * The add methods skip an id already present, while the constructor loads stored ids as they
    * are; saveAll writes each of these lists only when it is non-empty.
    */
   private Array<Hat> relics = new Array<>();
   private Array<Skin> charms = new Array<>();
   private Array<Glasses> trinkets = new Array<>();

   private Inventory() {
      // Weapons are stored as "id,value" entries joined by '&'
      String token = GamePrefs.getInstance().getStoredToken();
      if (!token.isEmpty()) {
         String[] gear = token.split("&");

         for (String wpn : gear) {
            String[] wy = wpn.split(",");
            String wc = wy[0];
            // When an entry has no ",value" part, this default string is parsed as the durability
            // instead.
            String wl = "1000000";
            if (wy.length > 1) {
               wl = wy[1];
            }

            int wv = 0;

            try {
               // An id that does not parse leaves wv at 0 and still goes on to Weapon.forId.
               wv = Integer.parseInt(wc);
            } catch (Exception parseError) {
               // The parse failure is reported to NativeBridge under a fixed key instead of
               // aborting the whole load.
               NativeBridge.getInstance().openLink("load_weapon_nfe");
            }

            // Unknown ids give null from Weapon.forId, and those entries are skipped.
            Weapon w = Weapon.forId(wv);
            if (w != null) {
               float l = 0.0F;

               // A durability that does not parse stays 0.0.
               try {
                  l = Float.parseFloat(wl);
               } catch (Exception ignored) {
               }

               w.setDurability(l);
               // addWeapon can refuse the weapon when the list is at capacity or for a repeated id
               // 1 or 10, so stored entries past those limits are dropped.
               this.addWeapon(w);
            }
         }
      }

      // Must run after the weapons are loaded: setSelectedWeapon ignores any index not below
      // weapons.size, so earlier every non-negative stored index would be rejected. An accepted
      // index is also written straight back to GamePrefs.
      this.setSelectedWeapon(GamePrefs.getInstance().getSelectedWeaponIndex());
      String v = GamePrefs.getInstance().getItemsData();
      if (!v.isEmpty()) {
         // Items are bare ids joined by '-'; a non-numeric id becomes 0 through parseIntOrZero,
         // and addItem stops accepting once the shared capacity is reached.
         String[] col1 = v.split("-");

         for (String c : col1) {
            Pickup col = Pickup.create(UiUtils.parseIntOrZero(c), null);
            if (col != null) {
               this.addItem(col);
            }
         }
      }

      // Equipment entries are "id,level[,extra]" joined by '-'
      String gr = GamePrefs.getInstance().getEquipmentData();
      if (!gr.isEmpty()) {
         String[] gy = gr.split("-");

         for (String egId : gy) {
            String[] ew = egId.split(",");
            // Entries with fewer than two comma-separated fields are skipped.
            if (ew.length >= 2) {
               int eid = UiUtils.parseIntOrZero(ew[0]);
               float eq = UiUtils.parseFloatOrZero(ew[1]);
               // Id 1 is cast to FlagEquipment, so ChatEffect.create must return that type for it;
               // its optional third field marks it active only when it equals 1.
               if (eid == 1) {
                  FlagEquipment fe = (FlagEquipment)ChatEffect.create(1, eq);
                  if (ew.length > 2 && UiUtils.parseIntOrZero(ew[2]) == 1) {
                     fe.setActive(true);
                  }

                  this.addEquipment(fe);
               } else {
                  ChatEffect e = ChatEffect.create(eid, eq);
                  if (e != null) {
                     // For repairable equipment the third field is the costume seed, and a missing
                     // or zero seed is replaced by a random one from 1 to 10000 inclusive: if id 5
                     // were repairable, "5,0.8" and "5,0.8,0" would both get a random seed while
                     // "5,0.8,42" keeps 42.
                     if (e instanceof Repairable) {
                        int seed = MathUtils.random(1, 10000);
                        if (ew.length > 2) {
                           seed = UiUtils.parseIntOrZero(ew[2]);
                           if (seed == 0) {
                              seed = MathUtils.random(1, 10000);
                           }
                        }

                        ((Repairable)e).getCostume().setSeed(seed);
                     }

                     // addEquipment refuses it when nine are already held or the id repeats.
                     this.addEquipment(e);
                  }
               }
            }
         }
      }

      // Unlocked ids go through unlockId so zeros and duplicates are dropped; relic, charm and
      // trinket ids below are added directly, keeping duplicates and skipping ids for which forId
      // returns null.
      int[] ids = GamePrefs.getInstance().getUnlockedIds();

      for (int id : ids) {
         this.unlockId(id);
      }

      ids = GamePrefs.getInstance().getRelicIds();
      for (int id : ids) {
         Hat relic = Hat.forId(id);
         if (relic != null) {
            this.relics.add(relic);
         }
      }

      ids = GamePrefs.getInstance().getCharmIds();
      for (int id : ids) {
         Skin charm = Skin.forId(id);
         if (charm != null) {
            this.charms.add(charm);
         }
      }

      ids = GamePrefs.getInstance().getTrinketIds();
      for (int id : ids) {
         Glasses trinket = Glasses.forId(id);
         if (trinket != null) {
            this.trinkets.add(trinket);
         }
      }
   }

   /**
    * Lets callers check for a loaded inventory without creating one, since getInstance would read
    * everything from GamePrefs.
    */
   public static boolean hasInstance() {
      return instance != null;
   }

   /**
    * Any changes not yet saved are lost, and the next getInstance rebuilds the inventory from
    * GamePrefs.
    */
   public static void reset() {
      instance = null;
   }

   /**
    * Id 0 is ignored, the same value addItem treats as no unlock, and so is an id already present.
    */
   private void unlockId(int id) {
      if (id != 0) {
         if (!unlockedIds.contains(id, false)) {
            unlockedIds.add(id);
         }
      }

   }

   /**
    * The first call runs the constructor, which loads the whole inventory from GamePrefs.
    */
   public static Inventory getInstance() {
      if (instance == null) {
         instance = new Inventory();
      }


      return instance;
   }

   /**
    * Loads the stored gold on first access; later reads use the in-memory counter.
    */
   public int getGold() {
      if (this.gold == null) {
         this.gold = new EncodedCounter(GamePrefs.getInstance().getTttnccooValue());
      }


      return this.gold.intValue();
   }

   public int countWeapons(int id) {
      int count = 0;

      for (Weapon w : this.weapons) {
         if (w.getId() == id) {
            count++;
         }
      }


      return count;
   }

   /**
    * Returns the live list itself, so changes made through it skip the capacity and duplicate
    * checks of addWeapon.
    */
   public Array getWeapons() {
      return this.weapons;
   }

   public boolean hasEquipment(int equipmentId) {
      for (ChatEffect e : this.equipments) {
         if (e.getId() == equipmentId) {
            return true;
         }
      }

      return false;
   }

   public boolean hasItem(int itemId) {
      for (Pickup p : this.items) {
         if (p.getId() == itemId) {
            return true;
         }
      }

      return false;
   }

   public boolean hasWeapon(int id) {
      for (Weapon w : this.weapons) {
         if (w.getId() == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * Items and weapons are each limited by the same getCapacity value, counted separately.
    */
   public boolean isItemsFull() {
      return this.items.size >= this.getCapacity();
   }

   public boolean isUnlocked(int id) {
      return this.unlockedIds.contains(id, false);
   }

   public boolean isWeaponsFull() {
      return this.weapons.size >= this.getCapacity();
   }

   /**
    * Only the first equipment with this id is removed.
    */
   public void removeEquipmentById(int id) {
      ChatEffect eq = null;
      for (ChatEffect e : equipments) {
         if (e.getId() == id) {
            eq = e;
            break;
         }
      }
      if (eq != null) {
         this.equipments.removeValue(eq, true);
      }
   }

   public void removeEquipment(ChatEffect eq) {
      for (ChatEffect e : this.equipments) {
         if (e == eq) {
            this.equipments.removeValue(eq, true);
            break;
         }
      }
   }

   /**
    * Matches the costume by reference and removes the first Repairable holding it.
    */
   public void removeEquipmentByCostume(Costume c) {
      for (ChatEffect e : this.equipments) {
         if (e instanceof Repairable) {
            if (((Repairable)e).getCostume() == c) {
               this.equipments.removeValue(e, true);
               break;
            }
         }
      }
   }

   public void removeItemById(int id) {
      for (Pickup i : this.items) {
         if (i.getId() == id) {
            this.removeItem(i);
            break;
         }
      }
   }

   public void removeItem(Pickup item) {
      this.items.removeValue(item, true);
   }

   /**
    * Compares by reference, so an equal but distinct Weapon is not found and the list stays
    * unchanged.
    */
   public void removeWeapon(Weapon weapon) {
      Weapon w = null;

      for (Weapon w1 : this.weapons) {
         if (w1 == weapon) {
            w = w1;
            break;
         }
      }

      // Only removing the selected weapon itself clears the selection; removing an earlier entry
      // shifts later weapons down, and the index with them.
      if (this.getSelectedWeapon() == w) {
         this.setSelectedWeapon(-1);
      }

      if (w != null) {
         // Example: with weapons [A, B, C] and C selected at 2, removing A finds index 0 < 2 and
         // moves the selection to 1, and after removal C sits at index 1.
         if (this.weapons.indexOf(w, true) < this.selectedWeapon) {
            this.setSelectedWeapon(this.selectedWeapon - 1);
         }
         this.weapons.removeValue(w, true);
      }
   }

   /**
    * Removes the first weapon with this id without adjusting selectedWeapon; the getters reset the
    * index only once it falls out of range.
    */
   public void removeWeaponById(int id) {
      Weapon w = null;

      for (Weapon w1 : this.weapons) {
         if (w1.getId() == id) {
            w = w1;
            break;
         }
      }

      if (w != null) {
         this.weapons.removeValue(w, true);
      }
   }

   /**
    * Edits the stored equipment string rather than the in-memory list: only an entry whose id
    * matches this FlagEquipment and that already has a third field gets that field set to 1 or 0.
    * Every other entry is copied unchanged, and when nothing is stored nothing is written.
    */
   public void saveEquipmentState(ChatEffect eq) {
      String token = GamePrefs.getInstance().getEquipmentData();
      if (!token.isEmpty()) {
         String[] gear = token.split("-");
         StringBuilder morphy = new StringBuilder();
         int gc = 0;

         for (String item : gear) {
            String[] itemFrags = item.split(",");
            if (itemFrags.length >= 2) {
               int id = UiUtils.parseIntOrZero(itemFrags[0]);
               UiUtils.parseFloatOrZero(itemFrags[1]);
               if (id == eq.getId() && eq instanceof FlagEquipment && itemFrags.length > 2) {
                  FlagEquipment fe = (FlagEquipment)eq;
                  if (fe.isActive()) {
                     itemFrags[2] = "1";
                  } else {
                     itemFrags[2] = "0";
                  }

                  item = itemFrags[0] + "," + itemFrags[1] + "," + itemFrags[2];
               }
            }

            if (gc > 0) {
               morphy.append("-");
            }

            morphy.append(item);
            gc++;
         }

         GamePrefs.getInstance().setEquipmentData(morphy.toString());
      }

   }

   /**
    * Each entry is "id,durability", plus ",1" or ",0" for a FlagEquipment or ",seed" for a
    * Repairable, joined by '-'. For example, an active flag followed by a repairable with seed 42
    * gives "1,d,1-5,d,42", where d is each durability. The flag check comes first, so a
    * FlagEquipment never writes a seed.
    */
   public void saveEquipments() {
      // With no equipment the empty string is written, so removed equipment stays removed.
      if(equipments.size <= 0) {
         GamePrefs.getInstance().setEquipmentData("");
         return;
      }

      StringBuilder gear = new StringBuilder();

      for (int i = 0; i < this.equipments.size; i++) {
         ChatEffect eq = (ChatEffect)this.equipments.get(i);
         gear.append(eq.getId() + "," + eq.getDurability());
         if (eq instanceof FlagEquipment) {
            if (((FlagEquipment)eq).isActive()) {
               gear.append(",1");
            } else {
               gear.append(",0");
            }
         } else if (eq instanceof Repairable) {
            gear.append(",");
            gear.append(((Repairable)eq).getCostume().getSeed());
         }

         if (i < this.equipments.size - 1) {
            gear.append("-");
         }
      }

      GamePrefs.getInstance().setEquipmentData(gear.toString());

   }

   /**
    * An empty list writes the empty string, which the constructor reads as no items.
    */
   public void saveItems() {
      StringBuilder items = new StringBuilder();

      for (int i = 0; i < this.items.size; i++) {
         items.append(((Pickup)this.items.get(i)).getId());
         if (i < this.items.size - 1) {
            items.append("-");
         }
      }

      GamePrefs.getInstance().setItemsData(items.toString());
   }

   /**
    * Writes the currencies, then weapons, items, equipment and unlocked ids, then relics, trinkets
    * and charms.
    */
   public void saveAll() {
      Gdx.app.log("Inventory", "Inventory SAVE all");
      if (this.gold != null) {
         GamePrefs.getInstance().setTttnccooo(this.gold.intValue());
      }

      if (this.gem != null) {
         GamePrefs.getInstance().setTttppbllko(this.gem.intValue());
      }

      // The selected index and weapon list are written when at least one weapon exists; with
      // none the list is written empty and the stored index is left unchanged.
      if (this.weapons.size > 0) {
         GamePrefs.getInstance().setSelectedWeaponIndex(this.selectedWeapon);
         StringBuilder wpn = new StringBuilder();

         for (int i = 0; i < this.weapons.size; i++) {
            Weapon w = (Weapon)this.weapons.get(i);
            wpn.append(w.getId() + "," + w.getDurability());
            if (i < this.weapons.size - 1) {
               wpn.append("&");
            }
         }

         GamePrefs.getInstance().setTivtwwpnvv(wpn.toString());
      } else {
         GamePrefs.getInstance().setTivtwwpnvv("");
      }


      this.saveItems();
      this.saveEquipments();
      // Unlocked ids are always written, even when the list is empty.
      int[] uIds = new int[this.unlockedIds.size];

      for (int i = 0; i < this.unlockedIds.size; i++) {
         uIds[i] = (Integer)this.unlockedIds.get(i);
      }

      GamePrefs.getInstance().setUnlockedIds(uIds);
      // An empty relic list skips the write, so the previously stored relic ids remain; trinkets
      // and charms below work the same way.
      int hc = this.relics.size;
      if (hc > 0) {
         int[] ids = new int[hc];

         for (int i = 0; i < hc; i++) {
            ids[i] = ((Hat)this.relics.get(i)).getId();
         }

         GamePrefs.getInstance().setRelicIds(ids);
      }

      int tc = this.trinkets.size;
      if (tc > 0) {
         int[] ids = new int[tc];

         for (int ix = 0; ix < tc; ix++) {
            ids[ix] = ((Glasses)this.trinkets.get(ix)).getId();
         }

         GamePrefs.getInstance().setTrinketIds(ids);
      }

      int cc = this.charms.size;
      if (cc > 0) {
         int[] ids = new int[cc];

         for (int ix = 0; ix < cc; ix++) {
            ids[ix] = ((Skin)this.charms.get(ix)).getId();
         }

         GamePrefs.getInstance().setCharmIds(ids);
      }

   }

   /**
    * Accepts any index below weapons.size, including negatives such as -1, and writes it to
    * GamePrefs at once; an index at or past the end is ignored and nothing changes.
    */
   public void setSelectedWeapon(int index) {
      if (index < this.weapons.size) {
         this.selectedWeapon = index;
         GamePrefs.getInstance().setSelectedWeaponIndex(this.selectedWeapon);
      }

   }

   /**
    * Removes and returns the first item with this id, or returns null when none matches.
    */
   public Pickup takeItem(int itemId) {
      Pickup out = null;

      for (Pickup z : this.items) {
         if (z.getId() == itemId) {
            out = z;
            break;
         }
      }

      if (out != null) {
         this.removeItem(out);
      }


      return out;
   }

   public Pickup takeRandomItem() {
      if (this.items.size == 0) {
         return null;
      } else {
         // MathUtils.random bounds are inclusive, so every index from 0 to size - 1 can be chosen.
         int rIdx = MathUtils.random(0, this.items.size - 1);
         Pickup p = (Pickup)this.items.get(rIdx);
         this.removeItem(p);
         return p;
      }
   }

   /**
    * The earned total and the loaded counter both receive the same amount.
    */
   public void addGem(int amount) {
      this.gemEarned.add(amount);
      if (this.gem == null) {
         this.gem = new EncodedCounter(GamePrefs.getInstance().getTttppbValue());
      }

      this.gem.add(amount);
   }

   public void addGold(int amount) {
      this.goldEarned.add(amount);
      if (this.gold == null) {
         this.gold = new EncodedCounter(GamePrefs.getInstance().getTttnccooValue());
      }

      this.gold.add(amount);
   }

   /**
    * Returns false without adding when exactly nine equipments are held or the id is already
    * present.
    */
   public boolean addEquipment(ChatEffect effect) {
      if (this.equipments.size == 9) {
         return false;
      } else {
         for (ChatEffect x : this.equipments) {
            if (x.getId() == effect.getId()) {
               return false;
            }
         }

         this.equipments.add(effect);
         return true;
      }
   }

   public void addCharm(Skin charm) {
      for (Skin g : this.charms) {
         if (g.getId() == charm.getId()) {
            return;
         }
      }

      this.charms.add(charm);
   }

   public void addRelic(Hat relic) {
      for (Hat g : this.relics) {
         if (g.getId() == relic.getId()) {
            return;
         }
      }

      this.relics.add(relic);
   }

   /**
    * Unlike equipment, items may repeat ids; an added item also records its unlock id.
    */
   public boolean addItem(Pickup item) {
      if (this.isItemsFull()) {
         return false;
      } else {
         this.items.add(item);
         if (item.getUnlockId() != 0) {
            this.unlockId(item.getUnlockId());
         }

         return true;
      }
   }

   public void addTrinket(Glasses trinket) {
      for (Glasses g : this.trinkets) {
         if (g.getId() == trinket.getId()) {
            return;
         }
      }

      this.trinkets.add(trinket);
   }

   public boolean addWeapon(Weapon weapon) {
      return this.addWeapon(weapon, false);
   }

   /**
    * Ids 1 and 10 may be held only once, while other weapon ids can repeat. With first set, the
    * weapon goes to index 0 and every other weapon moves up by one.
    */
   public boolean addWeapon(Weapon weapon, boolean first) {
      if (this.weapons.size == this.getCapacity()) {
         return false;
      } else {
         if (weapon.getId() == 1) {
            for (Weapon x : this.weapons) {
               if (x.getId() == weapon.getId()) {
                  return false;
               }
            }
         }

         if (weapon.getId() == 10) {
            for (Weapon x : this.weapons) {
               if (x.getId() == weapon.getId()) {
                  return false;
               }
            }
         }

         if (first) {
            this.weapons.insert(0, weapon);
         } else {
            this.weapons.add(weapon);
         }

         return true;
      }
   }

   /**
    * An out-of-range index is reset to -1 here as a side effect, so later calls also see no
    * selection.
    */
   public Weapon getSelectedWeapon() {
      if (this.selectedWeapon >= 0 && this.selectedWeapon < this.weapons.size) {
         return (Weapon)this.weapons.get(this.selectedWeapon);
      } else {
         this.selectedWeapon = -1;
         return null;
      }
   }

   public int getSelectedWeaponIndex() {
      if (this.selectedWeapon < 0 || this.selectedWeapon >= this.weapons.size) {
         this.selectedWeapon = -1;
      }


      return this.selectedWeapon;
   }

   public ChatEffect getEquipment(int id) {
      for (ChatEffect e : this.equipments) {
         if (e.getId() == id) {
            return e;
         }
      }

      return null;
   }

   public Array getEquipments() {
      return this.equipments;
   }

   public Array getCharms() {
      return this.charms;
   }

   public Array getRelics() {
      return this.relics;
   }

   public int countItems(int pickupId) {
      int cnt = 0;

      for (Pickup i : this.items) {
         if (i.getId() == pickupId) {
            cnt++;
         }
      }


      return cnt;
   }

   public Array<Pickup> getItems() {
      return this.items;
   }

   /**
    * Returns the first FlagEquipment held, or null.
    */
   public FlagEquipment getFlagEquipment() {
      for (ChatEffect e : this.equipments) {
         if (e instanceof FlagEquipment) {
            return (FlagEquipment)e;
         }
      }

      return null;
   }

   public int getGemEarned() {
      return this.gemEarned.intValue();
   }

   public int getGoldEarned() {
      return this.goldEarned.intValue();
   }

   /**
    * Product of two stored counts, so counts of 3 and 4 give 12 slots.
    */
   public int getCapacity() {
      return GamePrefs.getInstance().getObggCountA() * GamePrefs.getInstance().getObggCountB();
   }

   /**
    * Matches the seed stored as the third field of Repairable equipment entries and returns that
    * costume, or null.
    */
   public Costume getCostumeBySeed(int id) {
      for (ChatEffect e : this.equipments) {
         if (e instanceof Repairable) {
            Repairable r = (Repairable)e;
            if (r.getCostume().getSeed() == id) {
               return r.getCostume();
            }
         }
      }

      return null;
   }

   public Array getTrinkets() {
      return this.trinkets;
   }

   /**
    * Loads the stored gem count on first access, like getGold.
    */
   public int getGem() {
      if (this.gem == null) {
         this.gem = new EncodedCounter(GamePrefs.getInstance().getTttppbValue());
      }

      return this.gem.intValue();
   }
}
