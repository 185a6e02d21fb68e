/*
 * Runs two level scenarios on the render thread through Headless and checks the hero's skeleton
 * slots after the lamp goes out. In the first, the weapon slot must still hold the equipped
 * weapon's own attachment. In the second, the hat_top slot must still hold an attachment after the
 * hero dies and the level is retried. Both tests first put equipment id 1 into the Inventory
 * singleton.
 */
package game.enemy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import app.game4.Inventory;
import app.ids.Weapon;

import cosmetics.Hat;

import game.effect.ChatEffect;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Headless;

/** The lamp goes out in a level and the hero keeps the stick he holds in his hand and the hat he wears. */
public class LampStickTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
        // Inventory is a process-wide singleton, so the equipment each test adds is taken out
        // again here; otherwise it would carry into later tests.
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
        // Each 0.3 s advance runs frames so the lamp change reaches the skeleton before the slot
        // is read.
        Headless.advance(0.3f);
        Headless.run(() -> hero.setLanternLit(false, false));
        Headless.advance(0.3f);
        // assertSame needs the slot to hold the very attachment object of the equipped weapon, not
        // only an equal one.
        assertSame(hero.getEquippedWeapon().getAttachment(),
                Headless.call(() -> hero.animation.getSkeleton().findSlot("weapon_slot").getAttachment()));
    }

    @Test
    public void theWornCapStaysOnAfterADeathAndRetry() {
        Headless.run(() -> Inventory.getInstance().addEquipment(ChatEffect.create(1, 1f)));
        LevelFixture f = new LevelFixture("vill_6");
        Hero hero = f.level.getPlayer();
        Headless.run(() -> hero.setHat(Hat.forId(Hat.capingHatId)));
        f.heroTo(f.byId(90));
        // Zero stamina followed by three seconds of frames lets the death play out before the
        // retry.
        Headless.run(() -> hero.setStamina(0));
        Headless.advance(3f);
        // The respawn at the checkpoint puts the lamp out.
        f.retry();
        Headless.advance(0.3f);
        assertNotNull(Headless.call(() -> hero.animation.getSkeleton().findSlot("hat_top").getAttachment()));
    }
}
