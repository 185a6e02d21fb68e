package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.game4.ToggleSwitch;

import com.badlogic.gdx.math.Vector2;

import app.items.FlagEquipment;

import game.effect.ChatEffect;
import game.enemy.Hero;
import game.hud.LanternButton;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The slingshot of stage 6: a touch aims, letting go fires the fruit at the target. */
public class SlingshotShotTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
        Headless.run(() -> {
            Inventory.getInstance().removeEquipmentById(8);
            Inventory.getInstance().removeEquipmentById(1);
        });
    }

    /** A tap on Lamp lights the lamp and leaves the slingshot alone: no fruit flies. */
    @Test
    public void aTapOnTheLampIsTheLampsAlone() {
        Headless.run(() -> {
            Inventory.getInstance().addEquipment(ChatEffect.create(8, 1f));
            Inventory.getInstance().addEquipment((FlagEquipment) ChatEffect.create(1, 1f));
        });
        LevelFixture f = new LevelFixture("slingshot");
        Headless.advance(0.5f);
        LanternButton lamp = Find.ofType(f.level, LanternButton.class).get(0);
        Vector2 touch = Headless.call(() -> {
            lamp.getStage().getViewport().setScreenBounds(0, 0, 960, 540);
            return lamp.localToScreenCoordinates(new Vector2(lamp.getWidth() / 2, lamp.getHeight() / 2));
        });
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        assertTrue(f.all(FruitBullet.class).isEmpty());
        Headless.advance(0.2f);
        assertTrue(f.level.player.isLanternLit());
    }

    /** A tap on an NPC is a talk: the villager of vill_0_end answers, and no fruit flies. */
    @Test
    public void aTapOnAnNpcIsATalk() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(8, 1f)));
        LevelFixture f = new LevelFixture("vill_0_end");
        game.enemy.Npc villager = Headless.call(() -> f.level.findSceneByFile("v1_p3"));
        Vector2 touch = Headless.call(() -> {
            villager.getStage().getViewport().setScreenBounds(0, 0, 960, 540);
            return villager.localToScreenCoordinates(new Vector2(0, 0));
        });
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        Headless.advance(0.2f);
        assertTrue(f.all(FruitBullet.class).isEmpty());
        assertTrue(!Find.ofType(f.level, game.hud.DialogBox.class).isEmpty());
    }

    /** A click on a door's Door button (vill_ug's door to the cave) is the door's: no fruit flies. */
    @Test
    public void aClickOnADoorsButtonIsTheDoors() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(8, 1f)));
        LevelFixture f = new LevelFixture("vill_ug");
        Door door = (Door) f.named("door");
        f.heroTo(door);
        com.badlogic.gdx.scenes.scene2d.ui.ImageButton button = Find.ofType(door, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class).get(0);
        assertTrue(door.isButtonVisible());
        Vector2 touch = Headless.call(() -> {
            door.getStage().getViewport().setScreenBounds(0, 0, 960, 540);
            return button.localToScreenCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
        });
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        assertFalse(door.isButtonVisible());
        assertTrue(f.all(FruitBullet.class).isEmpty());
    }

    /**
     * A touch while a talk is open is the talk's: vill_6's elder's talk hides while the view pans
     * over the river and play goes on, and a touch in the level then throws no fruit.
     */
    @Test
    public void aTouchWhileATalkIsOpenIsTheTalks() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(8, 1f)));
        LevelFixture f = new LevelFixture("vill_6");
        game.enemy.Npc elder = Headless.call(() -> f.level.findSceneByFile("npc5"));
        f.heroTo(elder);
        Headless.run(() -> f.level.handleTargetDetected(elder));
        Headless.tap(f.overlay(game.hud.DialogBox.class).get(0));
        Headless.advance(1f);
        Vector2 touch = Headless.call(() -> {
            elder.getStage().getViewport().setScreenBounds(0, 0, 960, 540);
            return f.level.player.localToScreenCoordinates(new Vector2(150, 0));
        });
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        assertTrue(f.all(FruitBullet.class).isEmpty());
    }

    @Test
    public void theFruitFliesToTheTouchedSwitchAndOpensTheLeftGate() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(8, 1f)));
        LevelFixture f = new LevelFixture("slingshot");
        Hero hero = f.level.player;
        // The window the touches come from: 960 x 540, as on the desktop start.
        Headless.run(() -> hero.getStage().getViewport().setScreenBounds(0, 0, 960, 540));
        ToggleSwitch target = f.find(ToggleSwitch.class);
        AnimatedGate gate = null;
        for (AnimatedGate g : f.all(AnimatedGate.class)) {
            if (g.getIndex() == 1) gate = g;
        }
        // The level closes its three gates as it starts.
        Headless.advance(1.5f);
        assertEquals(416f, gate.getHeight(), 1f);
        // The switch stands above the hero and 500 to his right.
        Vector2 touch = Headless.call(() -> hero.getStage().stageToScreenCoordinates(new Vector2(target.getX(), target.getY())));
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.advance(0.1f);
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        for (int i = 0; i < 30 && gate.getHeight() > 0; i++) {
            Headless.advance(0.1f);
        }
        assertTrue(gate.getHeight() == 0);
    }
}
