/*
 * Sets up a level that, after restoring saved state, switches off the enemy with id 10 and refuses
 * items of type 7.
 */
package game.scene;

import app.screen.BaseScreen;

import game.item.Pickup;

import game.level.LevelScreen;

public class GuardLevel extends LevelScreen {
    public GuardLevel(String scene, LevelScreen.Config config) {
        super(scene, config);
    }

    @Override
    public void restoreState(String scene, BaseScreen.ScreenData data) {
        super.restoreState(scene, data);
        // Runs after super.restoreState, so the restored state is already in place when enemy 10
        // is deactivated.
        this.findEnemyById(10).setActive(false);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
    }

    @Override
    protected boolean canUseItem(Pickup item) {
        if (item.getType() == 7) {
            return false;
        }
        return super.canUseItem(item);
    }
}
