/*
 * Drives LevelScreen through LevelFixture on two small test maps, checking coins, checkpoints and
 * respawn, the exit's posted result, doors between maps, and pauses that keep the hero from
 * falling. The maps are served once for the class. Each test builds its own fixture, and the
 * after-hook closes it. Game calls go through Headless.run or Headless.call, and Headless.advance
 * moves time on, so a step's effects are read only after the advance that follows it.
 * LevelScreen.totalCoins is static and shared between tests, so the tests that read it set it
 * first.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.screen.BaseScreen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.Hero;
import game.enemy.Pickup;
import game.hud.GameOverDialog;
import game.hud.InventoryDialog;


import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * A platform level on the small maps test_level and test_room (src/test/resources/tiled), which
 * MapAssetManager reads as cached maps.
 */
public class LevelScreenTest {

    @After
    public void stopTheLevel() {
        // Runs after each test so the fixture that test opened is closed before the next test
        // opens its own.
        LevelFixture.close();
    }

    @BeforeClass
    public static void maps() throws Exception {
        // Once for the whole class, before any test builds a fixture on these two maps.
        LevelFixture.serveTestMaps("test_level", "test_room");
    }

    @Test
    public void theHeroCollectsACoinAndTheCountRises() {
        LevelFixture f = new LevelFixture("test_level");
        // totalCoins carries over between tests, so it is set to a known 10; the one coin picked
        // up brings it to 11.
        LevelScreen.totalCoins = 10;
        Pickup coin = f.find(Pickup.class);
        f.heroTo(coin);
        assertEquals(11, LevelScreen.totalCoins);
        // The second argument makes the lookup compare by identity, so only this coin object
        // counts.
        assertFalse(f.level.actorList.contains(coin, true));
    }

    @Test
    public void aKilledHeroRespawnsAtTheLastCheckpoint() {
        LevelFixture f = new LevelFixture("test_level");
        LevelScreen.totalCoins = 10;
        Checkpoint checkpoint = f.byId(4);
        f.heroTo(checkpoint);
        // Touching checkpoint 4 makes it the static player instance that respawn reads later.
        assertSame(checkpoint, LevelScreen.getPlayerInstance());
        assertTrue(checkpoint.isLit());

        Hero hero = f.level.player;
        GameActor enemy = f.level.findEnemyById(5);
        Headless.run(() -> hero.attack(enemy, 1000, 0, 0));
        // Three seconds pass so the Game Over dialog is up before it is read.
        Headless.advance(3f);
        GameOverDialog dialog = f.overlay(GameOverDialog.class).get(0);
        // The button labelled with the language table's entry 11 is tapped; the result it posts
        // last must be DEFAULT_MAP_ID.
        Headless.tap(Find.text(dialog, GameSettings.languageTable.getText(11)));
        assertEquals(LevelScreen.DEFAULT_MAP_ID, (int) f.results.get(f.results.size() - 1));
        // GameController answers with respawnHero at the checkpoint it reads.
        Headless.run(() -> f.level.respawnHero(LevelScreen.getPlayerInstance()));
        assertEquals(checkpoint.getX(), hero.getX(), 0.01f);
        assertFalse(hero.isDead());
    }

    @Test
    public void reachingTheExitPostsTheResultAndSavesTheCoins() {
        LevelFixture f = new LevelFixture("test_level");
        // Gold is added before the exit, so the saved prefs value checked below must match the
        // inventory's total.
        Headless.run(() -> Inventory.getInstance().addGold(5));
        f.finishAtExit();
        assertNotNull(f.last(LevelScreen.TYPE_PORTAL));
        assertEquals(Inventory.getInstance().getGold(), GamePrefs.getInstance().getTttnccooValue());
    }

    @Test
    public void aDoorTakesTheHeroIntoAnotherMapAndBack() {
        LevelFixture first = new LevelFixture("test_level");
        Door door = first.byId(7);
        // The hero standing at the door sees its button.
        Headless.run(() -> first.level.player.setX(door.getX()));
        // A short advance lets the door notice the hero before its button is checked.
        Headless.advance(0.2f);
        assertTrue(Headless.call(door::isButtonVisible));
        Headless.run(door::closeDoor);
        BaseScreen.ScreenData out = first.last(LevelScreen.EVENT_POPUP);
        assertEquals("test_room", out.getStringValue());

        // A second fixture on the map the door named; the hero is detached from the first level,
        // attached here and placed at the object whose id the event carried.
        LevelFixture room = new LevelFixture(out.getStringValue());
        Headless.run(() -> {
            Array<GameActor> carried = first.level.detachPlayer();
            room.level.attachPlayer((Hero) carried.first());
            room.level.moveHeroToObject(out.getIntValue(), "test_level");
            // The level he left ends its frame (the door's event came in the middle of it).
            first.level.flushRemovals();
        });
        // The hero's world must now be the room's level, not the one he left.
        assertSame(room.level, room.level.player.getWorld());
        Door roomDoor = room.byId(2);
        assertEquals(roomDoor.getX(), room.level.player.getX(), 0.01f);

        Headless.run(roomDoor::closeDoor);
        BaseScreen.ScreenData back = room.last(LevelScreen.EVENT_POPUP);
        assertEquals("test_level", back.getStringValue());
        // The way back names the first map and door 7, the door he came in by.
        assertEquals(7, back.getIntValue());
    }

    /** The bag, the quit menu and the reward panel hold play: the hero lifted behind them stays put. */
    @Test
    public void theBagTheQuitMenuAndTheRewardPanelHoldPlay() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        Headless.run(() -> f.level.openActionMenu(true));
        assertHeldInTheAir(hero);
        // Play is resumed before ESCAPE, so each hold is checked on its own.
        Headless.run(f.level::resume);
        Headless.run(() -> f.level.keyDown(Input.Keys.ESCAPE));
        assertHeldInTheAir(hero);
        // "No" closes the quit menu so the hero can walk to the exit.
        Headless.tap(Find.text(f.level, "No"));
        f.heroTo(f.exit());
        // 3.5 seconds let the reward panel with "Yey!" come up.
        Headless.advance(3.5f);
        assertNotNull(Find.text(f.level, "Yey!"));
        assertHeldInTheAir(hero);
    }

    /** With "Quit?" open, the bag leaves play held, and a touch in the level throws no fruit. */
    @Test
    public void closingTheBagOverTheQuitMenuLeavesPlayHeld() {
        // The Inventory singleton outlives the test, so equipment 8 is removed again at the end.
        Headless.run(() -> Inventory.getInstance().addEquipment(game.effect.ChatEffect.create(8, 1f)));
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        Headless.run(() -> f.level.keyDown(Input.Keys.ESCAPE));
        Headless.tap(button(f.level, "bag_btn"));
        for (InventoryDialog bag : f.overlay(InventoryDialog.class)) {
            Headless.tap(button(bag, "close_btn"));
        }
        assertHeldInTheAir(hero);
        com.badlogic.gdx.math.Vector2 touch = Headless.call(() -> {
            // With the viewport set to 960 x 540, the point 150 right of the hero maps to a real
            // screen position for the touch.
            hero.getStage().getViewport().setScreenBounds(0, 0, 960, 540);
            return hero.localToScreenCoordinates(new com.badlogic.gdx.math.Vector2(150, 0));
        });
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        assertTrue(f.all(FruitBullet.class).isEmpty());
        Headless.run(() -> Inventory.getInstance().removeEquipmentById(8));
    }

    /** Game Over names the enemy whose hit killed the hero. */
    @Test
    public void gameOverNamesTheEnemyThatKilledTheHero() {
        LevelFixture f = new LevelFixture("test_level");
        LevelScreen.totalCoins = 10;
        GameActor enemy = f.level.findEnemyById(5);
        Headless.run(() -> f.level.player.attack(enemy, 1000, 0, 0));
        Headless.advance(3f);
        assertNotNull(Find.text(f.overlay(GameOverDialog.class).get(0), "- Mati dibunuh Pocong"));
    }

    /** The image button of the atlas region in the screen or group. */
    private static Actor button(Object in, String region) {
        // A button matches when its up image draws the very region the GUI atlas gives for the
        // name; get() throws if none matches.
        return Headless.call(() -> Find.ofType(in, ImageButton.class).stream()
                .filter(b -> b.getStyle().imageUp instanceof TextureRegionDrawable
                        && ((TextureRegionDrawable) b.getStyle().imageUp).getRegion() == app.game4.Atlases.guiAtlas.findRegion(region))
                .findFirst().get());
    }

    private static void assertHeldInTheAir(Hero hero) {
        float y = Headless.call(() -> {
            // The hero is lifted 150 up; if play is held, his y is the same after 1.5 seconds,
            // within 0.01.
            hero.setY(hero.getY() + 150);
            return hero.getY();
        });
        Headless.advance(1.5f);
        assertEquals(y, hero.getY(), 0.01f);
    }
}
