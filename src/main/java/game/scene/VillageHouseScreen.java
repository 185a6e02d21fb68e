/*
 * Village house level that drives the hero NPC through a state machine keyed on its dialog text
 * and keeps bonus items across visits. Collected pickups, bubbles and target selectors are
 * recorded in GamePrefs and saved. When the progress value is positive, loadLevel lays them out in
 * a row from the item_deposit point. handleCollected reads the hero's current dialog key and the
 * chosen option id to start the cutscene (HouseCutsceneStep, then CutsceneFinishCallback), unlock
 * training for the level report, charge gold to end the long nose or buy the house, or put the
 * hero back to sleep.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.ids.Weapon;
import game.item.Bubble;
import game.objects.GameObject;
import game.item.Pickup;
import app.items.TargetSelector;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import game.enemy.MoveController;
import game.enemy.Npc;
import game.enemy.SleepingEnemy;
import game.level.LevelScreen;
import game.level.TalkBubble;

import java.util.Map;

public class VillageHouseScreen extends LevelScreen {
    /**
     * Set when the hero's dialog passes v1_p3_b; buildReportParams then adds msg = open_training.
     */
    private boolean trainingUnlocked;
    /**
     * Package-private so the cutscene callbacks can move the hero and change its dialog; it is
     * assigned in loadLevel.
     */
    SleepingEnemy heroNpc;
    private TalkBubble houseSprite;
    private GameActor itemDeposit;
    /**
     * Track name shared with HouseCutsceneStep, which lowers its volume during the cutscene.
     */
    String introMusic = "intro.ogg";

    public VillageHouseScreen(String name, Config config) {
        super(name, config);
    }

    @Override
    protected void onPickup(Npc npc) {
        super.onPickup(npc);
        // Carrying is switched on once a pickup happens on this level.
        this.player.setCanCarry(true);
    }

    @Override
    protected boolean collectPickup(GameObject item) {
        // Only items the base accepted are recorded, so a refused pickup leaves the prefs
        // untouched.
        if (! super.collectPickup(item))
            return false;
        // store in prefs
        if (item instanceof Pickup) {
            int type = ((Pickup) item).getType();
            GamePrefs.getInstance().addBonusItem(type);
        } else if (item instanceof Bubble) {
            Weapon weapon = ((Bubble) item).getWeapon();
            GamePrefs.getInstance().addBonusWeapon(weapon.getId());
        } else if (item instanceof TargetSelector) {
            int coin = ((TargetSelector) item).getTargetId();
            GamePrefs.getInstance().addBonusCoin(coin);
        }
        // Inventory and prefs are saved straight away so that a stored item is kept after leaving
        // the level.
        Inventory.getInstance().saveAll();
        GamePrefs.getInstance().flush();
        return  true;
    }

    @Override
    protected Npc createNpc(String id) {
        // The hero of the house, v1_p3, is the sleeper that loadLevel looks for.
        if (id.equals("v1_p3")) {
            return new SleepingEnemy(id);
        }
        return super.createNpc(id);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // The cast holds because createNpc builds v1_p3 as a SleepingEnemy, so loadLevel needs the
        // map to contain v1_p3.
        this.heroNpc = (SleepingEnemy) this.findSceneByFile("v1_p3");
        if (GamePrefs.getInstance().isHeroSleeping())
            this.heroNpc.setDialogText("");
        // Only the first TalkBubble found becomes houseSprite. It and stage1 start hidden and are
        // shown only when progress is positive.
        for (GameActor object : this.actors) {
            if (!(object instanceof TalkBubble))
                continue;
            this.houseSprite = (TalkBubble) object;
            this.houseSprite.setVisible(false);
            break;
        }
        this.setNamedActorVisible("stage1", false);
        // With positive progress the hero sleeps facing left. If the long nose flag is also set,
        // it wakes instead with dialog v1_p3_f, and any stored bonus items are spawned.
        if (GamePrefs.getInstance().getPpggrrsstValue() > 0) {
            this.heroNpc.setSleeping(true);
            this.heroNpc.setScaleX(-1);
            this.houseSprite.setVisible(true);
            this.setNamedActorVisible("stage1", true);
            if (GamePrefs.getInstance().getPpggrrsstValue() > 0 && GamePrefs.getInstance().hasLongNose()) {
                this.heroNpc.setSleeping(false);
                this.heroNpc.setDialogText("v1_p3_f");
            }

            // place all stored items at the deposit
            if (GamePrefs.getInstance().getTotalBonusCount() > 0)
                this.spawnStoredItems();
        }
    }

    @Override
    protected Map buildReportParams(String name) {
        Map params = super.buildReportParams(name);
        // The key is added only once training is unlocked; otherwise the base params come back
        // unchanged.
        if (this.trainingUnlocked)
            params.put("msg", "open_training");
        return params;
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
        super.createEntityFromObject(obj);
        String name = obj.getName();
        if (!(obj instanceof RectangleMapObject))
            return;
        Rectangle r = ((RectangleMapObject) obj).getRectangle();
        // The deposit is an inactive, massless, unrendered actor used only as a position anchor.
        // spawnStoredItems reads it, so the map needs item_deposit whenever stored items exist.
        if (name.equals("item_deposit")) {
            this.itemDeposit = new GameActor();
            this.itemDeposit.setMass(0f);
            this.itemDeposit.setActive(false);
            this.itemDeposit.setRenderable(false);
            this.itemDeposit.setX(r.x);
            this.itemDeposit.setY(r.y + this.itemDeposit.getHeight() / 2f);
            this.addToWorld(this.itemDeposit);
        }
    }

    private void spawnStoredItems() {
        // All items rest on the deposit's bottom edge and run left to right from its x. After each
        // one, x moves to 20 px past that item's right edge, so pickups, then bubbles, then target
        // selectors form one row.
        float x = this.itemDeposit.getX();
        float y = this.itemDeposit.getBottom();
        // place pickups
        int[] items = GamePrefs.getInstance().getBonusItems();
        for (int id : items) {
            Pickup item = Pickup.create(id, null);
            item.setX(x + item.getWidth() / 2f);
            item.setY(item.getHeight() / 2f + y);
            this.addToWorld(item);
            x = item.getRight() + 20f;
        }
        // place bubbles
        int[] bubbles = GamePrefs.getInstance().getBonusWeapons();
        for (int id : bubbles) {
            Weapon w = Weapon.forId(id);
            // Stored weapon ids with no matching Weapon are skipped and leave no gap in the row.
            if (w == null) continue;
            Bubble bubble = new Bubble(w);
            bubble.setX(x + bubble.getWidth() / 2f);
            bubble.setY(bubble.getHeight() / 2f + y);
            this.addToWorld(bubble);
            x = bubble.getRight() + 20f;
        }
        // place target selectors
        int[] coins = GamePrefs.getInstance().getBonusCoins();
        for (int coin : coins) {
            TargetSelector selector = new TargetSelector();
            selector.setTargetId(coin);
            selector.setX(x + selector.getWidth() / 2f);
            selector.setY(selector.getHeight() / 2f + y);
            this.addToWorld(selector);
            x = selector.getRight() + 20f;
        }
    }

    @Override
    protected void onNoticeDismissed(Npc npc, int index) {
        super.onNoticeDismissed(npc, index);
        // Only the hero's notices matter here: dismissing notice index 1 starts the intro music on
        // loop.
        if (npc != this.heroNpc) return;
        if (index == 1)
            GameHolder.game.playMusic(this.introMusic, true);
    }

    @Override
    public void show() {
        super.show();
        // On every show, if the sale post flag is set and the house is not owned, the hero wakes
        // with v1_p3_house, replacing whatever state it had.
        boolean published = GamePrefs.getInstance().getBool("hero_read_house_sell_post", false);
        boolean sold = GamePrefs.getInstance().isHouseOwned();
        if (published && !sold) {
            this.heroNpc.setSleeping(false);
            this.heroNpc.setDialogText("v1_p3_house");
        }
    }

    @Override
    protected void handleCollisionEvent(Npc npc, int event) {
        super.handleCollisionEvent(npc, event);
        if (npc != this.heroNpc)
            return;
        // A sleep sound event from the hero is handled as a target detection.
        if (event == SleepingEnemy.SOUND_SLEEP)
            this.handleTargetDetected(npc);
    }

    @Override
    protected void handleCollected(Npc npc, int id) {
        super.handleCollected(npc, id);
        if (npc == this.heroNpc) {
            // Each branch keys on the current dialog text. id is the chosen option, and in the c,
            // f and house branches only id 0 acts.
            if (this.heroNpc.getDialogText().equals("v1_p3")) {
                // The long stun holds the player during the scripted walk; the cutscene ends with
                // a further stun(1f) in CutsceneFinishCallback.
                this.player.stun(100f);
                this.heroNpc.setDialogText("");
                this.heroNpc.clearDialog();
                this.hideOverlay();
                // The hero's current x is saved so HouseCutsceneStep can walk it back here after
                // the move to 576.
                final float x = this.heroNpc.getX();
                MoveController steps = new MoveController(new HouseCutsceneStep(this, x));
                steps.moveTo(576f);
                this.heroNpc.addScheduledAction(steps);
            } else if (this.heroNpc.getDialogText().equals("v1_p3_b")) {
                // Reaching b unlocks training. After that, c with option 0 moves to d, and d
                // returns to c on the next collect.
                this.trainingUnlocked = true;
                this.heroNpc.setDialogText("v1_p3_c");
            } else if (this.heroNpc.getDialogText().equals("v1_p3_c")) {
                if (id == 0) {
                    this.heroNpc.setDialogText("v1_p3_d");
                    this.handleTargetDetected(this.heroNpc);
                }
            } else if (this.heroNpc.getDialogText().equals("v1_p3_d")) {
                this.heroNpc.setDialogText("v1_p3_c");
            } else if (this.heroNpc.getDialogText().equals("v1_p3_e")) {
                // The sleep is saved with setHeroSleeping, which makes loadLevel clear the hero's
                // dialog on later visits.
                this.heroNpc.setDialogText("");
                this.heroNpc.setSleeping(true);
                GamePrefs.getInstance().setHeroSleeping();
                NativeBridge.getInstance().openLink("hero_stand_sleep");
                GamePrefs.getInstance().flush();
            } else if (this.heroNpc.getDialogText().equals("v1_p3_f")) {
                // pay 500 gold to end the long nose
                if (id == 0) {
                    // Needs at least 500 gold. At 499 the dialog switches to v1_p3_g, whose next
                    // collect goes back to v1_p3_f; at 500 or more the gold is deducted and the
                    // long nose flag is cleared in prefs and on the player.
                    if (Inventory.getInstance().getGold() < 500) {
                        this.heroNpc.setDialogText("v1_p3_g");
                        this.handleTargetDetected(this.heroNpc);
                    } else {
                        Inventory.getInstance().addGold(-500);
                        SoundManager.getInstance().play("cash");
                        NativeBridge.getInstance().openLink("long_nose_end");
                        GamePrefs.getInstance().setLongNose(false);
                        this.player.setLongNose(false);
                        this.updateOverlay();
                        this.heroNpc.setDialogText("");
                        this.heroNpc.setSleeping(true);
                        // save prefs...
                        Inventory.getInstance().saveAll();
                        GamePrefs.getInstance().flush();
                    }
                }
            } else if (this.heroNpc.getDialogText().equals("v1_p3_g")) {
                this.heroNpc.setSleeping(false);
                this.heroNpc.setDialogText("v1_p3_f");
            } else if (this.heroNpc.getDialogText().equals("v1_p3_house")) {
                if (id == 0) {
                    int price = GameSettings.musicEnabled ? 10 : 13_000;
                    // A purchase succeeds with gold equal to the price. Otherwise only a toast in
                    // the language picked by languageIndex is shown, and the dialog stays
                    // v1_p3_house so the offer repeats.
                    if (Inventory.getInstance().getGold() >= price) {
                        Inventory.getInstance().addGold(-price);
                        GamePrefs.getInstance().setHouseOwned(true);
                        NativeBridge.getInstance().openLink("buy_house");
                        SoundManager.getInstance().play("cash");
                        GamePrefs.getInstance().flush();
                        this.updateOverlay();
                        this.heroNpc.setSleeping(true);
                        this.heroNpc.setDialogText("");
                    } else {
                        String not_enough = GameSettings.languageTable.getLanguageIndex() == 1 ? "Koinmu kurang" : "Not enough coins";
                        toast.showMessage(not_enough);
                    }
                }
            }
        }
    }
}
