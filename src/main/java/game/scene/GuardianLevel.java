/*
 * Spawns a FireballHero armed with weapon 8 just above and left of the player on load. On reset,
 * it deactivates every SwingingObject. Any call to setDialogVisible, whether to show or hide,
 * ignores its argument. It records progress value 5, flushes the preferences and changes to the
 * level stored in nextLevelId.
 */
package game.scene;

import com.ralronix.poconghunter3.GamePrefs;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.GameSettings;
import app.ids.Weapon;

import game.enemy.FireballHero;
import game.level.SwingingObject;

public class GuardianLevel extends TensionScreen
{
    /**
     * Assigned once, when the class initializes, from the shared id counter.
     */
    public static final int nextLevelId = IdGenerator.nextId();
    private FireballHero guardian;

    public GuardianLevel(String s, Config config)
    {
        super(s, config);
    }

    @Override
    public void resetLevel(String type)
    {
        super.resetLevel(type);
        for (GameActor a : actors)
        {
            if (a instanceof SwingingObject)
            {
                a.setActive(false);
            }
        }
    }

    @Override
    protected void loadLevel()
    {
        super.loadLevel();

        guardian = new FireballHero();
        guardian.setX(player.getX() - 60f);
        // The y value is the actor's centre, so its bottom sits on the player's top. For example,
        // a top of 300 and a height of 80 give y 340.
        guardian.setY(player.getTop() + guardian.getHeight() / 2f);
        guardian.equipWeapon(Weapon.forId(8));
        addToWorld(guardian);
        if(GameSettings.debugEnabled)
        {
        	
        }
        // Reorders after adding, so the new actor takes its place in the draw order.
        reorderActors();
    }

    @Override
    protected void setDialogVisible(boolean visible)
    {
        // Progress is flushed before changeLevel, so it is saved even if the level switch ends
        // this screen.
        GamePrefs.getInstance().setSt10Pt(5);
        GamePrefs.getInstance().flush();
        changeLevel(nextLevelId);
    }
}
