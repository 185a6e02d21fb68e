/*
 * Makes any contact between the player and a WaterSurface fatal, in either collision order. The
 * player is stunned for two seconds and stopped. On the first such contact, a single reused
 * crocodile rises from below the player with a localized message and a sound. resetLevel disables
 * the crocodile again. failLevel refills the player's stamina after the base failure handling.
 */
package game.scene;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralronix.poconghunter3.GamePrefs;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.SoundManager;

import game.level.CrocodileActor;
import game.level.LevelScreen;
import game.level.WaterSurface;

public class CrocodileLevel extends LevelScreen
{
    private CrocodileActor crocodile;

    public CrocodileLevel(String s, Config config)
    {
        super(s, config);
        // The crocodile is created once and reused across deaths. A null parent means it is not
        // yet in the world.
        crocodile = new CrocodileActor();
    }

    @Override
    protected void onCollision(GameActor one, GameActor two)
    {
        super.onCollision(one, two);
        // Both argument orders are checked because the collision pair can arrive either way round.
        if (one == player && two instanceof WaterSurface)
        {
            eatPlayer();
        }
        else if (one instanceof WaterSurface && two == player)
        {
            eatPlayer();
        }
    }

    private void eatPlayer()
    {
        player.stun(2f);
        player.setMoveDirection(0f);
        // Only a contact while the crocodile is detached spawns it. Further contacts still stun
        // and stop the player.
        if (crocodile.getParent() == null)
        {
            crocodile.setX(player.getX());
            // It starts 200 units below zero and moves up 200 in 0.4 s, so it ends at y 0 under
            // the player's x.
            crocodile.setY(-200f);
            addToWorld(crocodile);
            crocodile.eat();
            crocodile.addAction(Actions.moveBy(0f, 200f, 0.4f, Interpolation.exp10Out));

            // Language index 1 shows the Indonesian message; any other index shows English.
            if (GameSettings.languageTable.getLanguageIndex() == 1)
            {
                toast.showMessage("Mati dimakan buaya");
            }
            else
            {
                toast.showMessage("Eaten by crocodile");
            }

            SoundManager.getInstance().play("croc");
        }
    }

    @Override
    public void resetLevel(String type)
    {
        super.resetLevel(type);
        if (crocodile.getParent() != null)
        {
            setActorEnabled(crocodile, false);
        }
    }

    @Override
    public void stealEnemies(String type)
    {
        super.stealEnemies(type);
        // The island-visited flag is written only the first time "island_1" comes through.
        if (type.equals("island_1") && !GamePrefs.getInstance().isIslandVisited())
        {
            GamePrefs.getInstance().setIslandVisited();
        }
    }

    @Override
    protected void failLevel()
    {
        super.failLevel();
        player.refillStamina();
    }
}
