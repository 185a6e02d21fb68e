package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.equipment.Shield;
import app.game4.Inventory;
import app.ids.KerisWeapon;
import app.ids.Weapon;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.enemy.Npc;
import game.hud.DialogBox;
import game.hud.DurabilityBar;
import game.hud.KerisGauge;
import game.hud.ModelButtonGroup;
import game.hud.OxygenGauge;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The level's HUD follows the hero: his keris's charge, the wear of his shield, the NPCs he comes near. */
public class LevelHudTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
    }

    /** With the keris in hand its gauge shows; it tells when the charge is full, and when energizing spends it. */
    @Test
    public void theKerisGaugeFillsAndEmpties() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        KerisWeapon keris = (KerisWeapon) Weapon.forId(10);
        Headless.run(() -> hero.equipWeapon(keris));
        Headless.advance(0.1f);
        KerisGauge gauge = f.overlay(KerisGauge.class).get(0);
        List<Integer> told = new ArrayList<>();
        Headless.run(() -> {
            gauge.setListener((index, unused) -> told.add(index));
            // The charge it has built after 50 s.
            keris.updateCharge(50);
        });
        Headless.advance(0.1f);
        assertEquals(List.of(1), told);
        Headless.run(() -> f.level.keyDown(Input.Keys.C));
        for (int i = 0; i < 40 && told.size() < 2; i++) {
            Headless.advance(0.05f);
        }
        assertEquals(List.of(1, 2), told);
    }

    /** The shield worn has a row with its wear; a blow the shield takes wears it, and the row shows less. */
    @Test
    public void theShieldsRowShowsItsWearAfterABlow() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        BaseEnemy enemy = f.level.findEnemyById(5);
        Shield shield = new Shield(1);
        Headless.run(() -> {
            Inventory.getInstance().addEquipment(shield);
            hero.setShield(shield.getCostume());
            f.level.updateOverlay();
            hero.setPosition(enemy.getX() - 60, hero.getY());
            hero.setScaleX(1);
        });
        Headless.advance(0.1f);
        Actor bar = f.overlay(DurabilityBar.class).get(0).getChildren().peek();
        float full = bar.getWidth();
        Headless.run(() -> hero.attack(enemy, 1, -400, 400));
        Headless.advance(0.1f);
        Headless.run(() -> Inventory.getInstance().removeEquipment(shield));
        assertTrue(shield.getDurability() < 1);
        assertTrue(bar.getWidth() < full);
    }

    /**
     * The shield in the bag has no row until the bag puts it on; worn at 0.5 into vill_3's tent_fixer, its row
     * comes with him, and Dodo's repair fills it.
     */
    @Test
    public void theShieldsRowShowsWhileItIsWornWithItsWearNow() {
        Headless.run(() -> {
            Inventory.getInstance().removeEquipmentById(7);
            Inventory.getInstance().addEquipment(game.effect.ChatEffect.create(7, 0.5f));
            Inventory.getInstance().addGem(200 - Inventory.getInstance().getGem());
        });
        LevelFixture village = new LevelFixture("vill_3");
        assertTrue(village.overlay(DurabilityBar.class).isEmpty());
        wearShield(village);
        assertEquals(1, village.overlay(DurabilityBar.class).size());
        LevelFixture f = new LevelFixture("tent_fixer");
        Headless.run(() -> f.level.attachPlayer((Hero) village.level.detachPlayer().first()));
        Actor bar = f.overlay(DurabilityBar.class).get(0).getChildren().peek();
        float half = bar.getWidth();
        game.enemy.FixerNpc dodo = f.find(game.enemy.FixerNpc.class);
        f.heroTo(dodo);
        Headless.run(() -> f.level.handleTargetDetected(dodo));
        for (int i = 0; i < 10 && !f.overlay(DialogBox.class).isEmpty(); i++) {
            DialogBox box = f.overlay(DialogBox.class).get(0);
            Headless.tap(Headless.call(() -> Find.all(box).stream().filter(a -> "0".equals(a.getName())).findFirst().orElse(box)));
            Headless.advance(0.5f);
        }
        Headless.run(() -> Inventory.getInstance().removeEquipmentById(7));
        assertEquals(2 * half, bar.getWidth(), 0.01f);
    }

    /** The shield put on through the bag is worn again in the next level the hero is built for. */
    @Test
    public void theShieldPutOnIsWornAgainInTheNextLevel() {
        Headless.run(() -> {
            Inventory.getInstance().removeEquipmentById(7);
            Inventory.getInstance().addEquipment(game.effect.ChatEffect.create(7, 0.5f));
        });
        wearShield(new LevelFixture("vill_3"));
        LevelFixture.close();
        LevelFixture f = new LevelFixture("vill_3");
        Headless.run(() -> Inventory.getInstance().removeEquipmentById(7));
        assertEquals(1, f.overlay(DurabilityBar.class).size());
    }

    /** Bag, the equipment page, the shield, then Take. */
    private static void wearShield(LevelFixture f) {
        Headless.run(() -> f.level.openActionMenu(true));
        game.hud.InventoryDialog bag = f.overlay(game.hud.InventoryDialog.class).get(0);
        Headless.tap(Headless.call(() -> Find.ofType(bag, app.widgets.FrameButton.class).stream().filter(t -> t.getTabIndex() == 2).findFirst().get()));
        Headless.tap(Headless.call(() -> Find.ofType(bag, app.widgets.FlagButton.class).get(0)));
        Headless.tap(Find.text(bag, app.game4.GameSettings.languageTable.getText(38)));
    }

    /**
     * Once the hero has talked with vill_5's elder, coming near him shows his name (npc5.json's "Elder") and a talk
     * button, which talks to him again; far off, they go.
     */
    @Test
    public void theNpcsNameAndTalkButtonShowWhileTheHeroIsNear() {
        LevelFixture f = new LevelFixture("vill_5");
        Npc elder = f.level.findSceneByFile("npc5");
        f.heroTo(elder);
        Headless.run(() -> f.level.player.setX(elder.getX() + 150));
        Headless.run(() -> f.level.handleTargetDetected(elder));
        for (int i = 0; i < 30 && !f.overlay(DialogBox.class).isEmpty(); i++) {
            Headless.tap(f.overlay(DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        Headless.advance(0.5f);
        assertNotNull(Find.text(f.level, "Elder"));
        Headless.tap(f.overlay(ModelButtonGroup.class).get(0).getChildren().first());
        for (int i = 0; i < 20 && f.overlay(DialogBox.class).isEmpty(); i++) {
            Headless.advance(0.1f);
        }
        assertFalse(f.overlay(DialogBox.class).isEmpty());
        Headless.run(() -> f.level.player.setX(elder.getX() + 1000));
        Headless.advance(0.2f);
        assertTrue(f.overlay(ModelButtonGroup.class).isEmpty());
    }

    /**
     * A catch area (the water, as a map's catch_area prop makes it) put where test_level's enemy stands in the dive
     * goggles a spawned enemy wears (BaseEnemy.onSpawn) holds him on its ground: his oxygen gauge hangs over him.
     */
    @Test
    public void aHeldDiverHasHisOxygenGaugeOverHim() {
        LevelFixture f = new LevelFixture("test_level");
        BaseEnemy enemy = f.level.findEnemyById(5);
        CatchArea area = new CatchArea(200, 200);
        Headless.run(() -> {
            enemy.setGlasses(cosmetics.Glasses.forId(2));
            area.setPosition(enemy.getX(), enemy.getY() + 50);
            f.level.addToWorld(area);
        });
        Headless.advance(0.2f);
        OxygenGauge gauge = Find.ofType(f.level, OxygenGauge.class).get(0);
        assertEquals(enemy.getTop() + 32, gauge.getY(), 1);
    }
}
