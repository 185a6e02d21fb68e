/*
 * Checks, on levels that LevelFixture builds and runs headlessly, that a coin placed by the test
 * map carries an image with a width and a drawable, and that the stick picked in the Inventory
 * takes stamina from a short Suster without killing the hero. The test map is copied into the
 * cache once before the class, and each level is closed after its test.
 */
package game.level;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.ids.Weapon;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import game.enemy.BaseEnemy;
import game.enemy.Hero;
import game.enemy.Pickup;


import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The placeholder art in a level: what the user sees and what the hero's weapon reaches. */
public class LevelArtTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    @BeforeClass
    public static void maps() throws Exception {
        LevelFixture.serveTestMaps("test_level");
    }

    @Test
    public void aCoinOfTheMapIsDrawn() {
        LevelFixture f = new LevelFixture("test_level");
        Pickup coin = f.find(Pickup.class);
        Image image = Headless.call(() -> Find.ofType(coin, Image.class).get(0));
        assertTrue(image.getWidth() > 0 && image.getDrawable() != null);
    }

    @Test
    public void theHerosStickHitsTheShortSuster() {
        // The stick is added and selected before the level is built; getWeapons().size - 1 picks
        // the last entry of the weapon list.
        Headless.run(() -> {
            Inventory.getInstance().addWeapon(Weapon.forId(1));
            Inventory.getInstance().setSelectedWeapon(Inventory.getInstance().getWeapons().size - 1);
        });
        LevelFixture f = new LevelFixture("test_level");
        // The Suster (50 high) stands on the ground (y 32) ahead of the hero.
        BaseEnemy suster = Headless.call(() -> {
            // The rectangle starts at x 300, y 32 and is 40 wide and 50 high; the name enemy2
            // chooses which enemy createEnemyFromObject makes.
            RectangleMapObject object = new RectangleMapObject(300, 32, 40, 50);
            object.setName("enemy2");
            return f.level.createEnemyFromObject(object);
        });
        // Half a second lets the new enemy settle before the hero comes to it.
        Headless.advance(0.5f);
        Hero hero = f.level.getPlayer();
        float full = suster.getStamina();
        Headless.run(() -> {
            // Fifty to its left and with scale x 1, the hero faces the Suster with it in reach.
            hero.setPosition(suster.getX() - 50, hero.getY());
            hero.setScaleX(1);
            // A frame is rendered before the key so the new place and facing count, and another
            // after it so the attack starts.
            f.level.render(0.05f);
            f.level.keyDown(Input.Keys.X);
            f.level.render(0.05f);
        });
        Headless.advance(0.2f);
        assertTrue(suster.getStamina() + " of " + full, suster.getStamina() < full);
        assertFalse(hero.isDead());
    }
}
