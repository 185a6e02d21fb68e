/*
 * Builds effects by id through ChatEffect.create: id 1 gives a FlagEquipment carrying the given
 * value as its charge, id 8 a Slingshot and id 2 null. Shield id 7 starts at durability 1.0.
 * Absorbing 4 takes it to 0.6, absorbing 7 more fails and leaves it broken at 0, and repair(1)
 * makes it whole again.
 */
package game.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.items.FlagEquipment;
import app.items.Slingshot;

import org.junit.Test;

public class ChatEffectTest {

    @Test
    public void equipmentIsBuiltByIdWithItsValue() {
        ChatEffect lantern = ChatEffect.create(1, 0.25F);
        assertTrue(lantern instanceof FlagEquipment);
        assertEquals(0.25F, ((FlagEquipment) lantern).getCharge(), 0.0F);
        assertTrue(ChatEffect.create(8, 0.0F) instanceof Slingshot);
        // Id 2 yields null, so callers must check the result.
        assertNull(ChatEffect.create(2, 1.0F));
    }

    @Test
    public void aShieldWearsWithEachBlockedHitAndIsBrokenAtZero() {
        ChatEffect shield = ChatEffect.create(7, 1.0F);
        assertTrue(((Repairable) shield).getCostume().absorb(4.0F));
        // 1.0 minus 4 points at 0.1 each gives 0.6.
        assertEquals(0.6F, shield.getDurability(), 0.0001F);
        assertFalse(shield.isBroken());

        // 7 points exceed the 6 left, so absorb returns false and durability stops at 0, not below
        // it.
        assertFalse(((Repairable) shield).getCostume().absorb(7.0F));
        assertEquals(0.0F, shield.getDurability(), 0.0F);
        assertTrue(shield.isBroken());

        // A repair at the shop brings it back to new.
        ((Repairable) shield).getCostume().repair(1);
        assertEquals(1.0F, shield.getDurability(), 0.0F);
        assertFalse(shield.isBroken());
    }
}
