/*
 * Whenever the jetpack is being switched on, resets the player's FlagEquipment value to 0, if one
 * exists, before the base toggle runs. Switching it off goes straight to the base.
 */
package game.scene;

import app.items.FlagEquipment;

import game.level.LevelScreen;

public class FocusLevel extends LevelScreen
{
    public FocusLevel(String s, Config config)
    {
        super(s, config);
    }

    @Override
    protected boolean toggleHeroJetpack(boolean enabled)
    {
        if (enabled)
        {
            FlagEquipment f = getPlayerStats();
            if (f != null)
            {
                f.setValue(0f);
            }
        }
        return super.toggleHeroJetpack(enabled);
    }
}
