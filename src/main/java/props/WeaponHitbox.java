package props;

import app.collision.GameActor;
import app.ids.Weapon;

/**
 * Body of a swung or thrown weapon: a character it touches is hit with the weapon's damage.
 */
public class WeaponHitbox extends GameActor {
    private final Weapon weapon;

    public WeaponHitbox(Weapon weapon) {
        this.weapon = weapon;
    }

    public Weapon getWeapon() {
        return weapon;
    }
}
