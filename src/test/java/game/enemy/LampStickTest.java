package game.enemy;

import static org.junit.Assert.assertSame;

import app.game4.Inventory;
import app.ids.Weapon;

import game.effect.ChatEffect;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The lamp goes out in a level and the hero keeps the stick he holds in his hand. */
public class LampStickTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
        Headless.run(() -> Inventory.getInstance().removeEquipmentById(1));
    }

    @Test
    public void theStickStaysInHandWhenTheLampIsSwitchedOff() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(1, 1f)));
        LevelFixture f = new LevelFixture("vill_1");
        Hero hero = f.level.getPlayer();
        Headless.run(() -> {
            hero.equipWeapon(Weapon.forId(1));
            hero.setLanternLit(true, false);
        });
        Headless.advance(0.3f);
        Headless.run(() -> hero.setLanternLit(false, false));
        Headless.advance(0.3f);
        assertSame(hero.getEquippedWeapon().getAttachment(),
                Headless.call(() -> hero.animation.getSkeleton().findSlot("weapon_slot").getAttachment()));
    }
}
