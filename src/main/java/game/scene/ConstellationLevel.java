/*
 * Turns a map rectangle named "constellation" into a Constellation actor the same size as the
 * rectangle. It is built from a saved preference value and a near-black colour, and placed at the
 * rectangle's lower-left corner. It also blocks items of type 7.
 */
package game.scene;

import game.item.Pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralronix.poconghunter3.GamePrefs;

import app.scenery.Constellation;

import game.level.LevelScreen;

public class ConstellationLevel extends LevelScreen
{
    public ConstellationLevel(String s, Config config)
    {
        super(s, config);
    }

    @Override
    protected void createEntityFromObject(MapObject object)
    {
        super.createEntityFromObject(object);
        String name = object.getName();
        if (object instanceof RectangleMapObject)
        {
            Rectangle r = ((RectangleMapObject) object).getRectangle();
            if (name.equals("constellation"))
            {
                // The colour is a packed RGBA8888 integer with full alpha.
                Actor o = new Constellation(r.width, r.height, 
                		GamePrefs.getInstance().getDpp1Value2(), new Color(0x0e0d0dff));
                // Unlike the centred sensors in other levels, the actor is placed at the
                // rectangle's corner as given.
                o.setX(r.x);
                o.setY(r.y);
                addToMainStage(o);
            }
        }
    }

    @Override
    protected boolean canUseItem(Pickup item)
    {
        // Type 7 items are refused here; other types defer to the base rule.
        if (item.getType() == 7)
            return false;

        return super.canUseItem(item);
    }
}
