/*
 * Base for decor pieces that are saved as text and rebuilt from it. toString writes
 * comma-separated name=value entries starting with type, x and y. createByType turns the type
 * number back into an object, and parseConfig reads the entries, with subclasses adding fields on
 * both sides. While updated, an element fires TICK_EVENT every 0.3 s.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.Touchable;

import app.collision.GameActor;
import app.events.IdGenerator;

public abstract class SceneElement extends GameActor
{
    public final static int TICK_EVENT = IdGenerator.nextId();

    private float tickTimer;

    private boolean selected;

    /**
     * Each number must match the getType of the class it builds; an unknown number returns null.
     */
    public static SceneElement createByType(int type)
    {
        if (type == 1) {
            return new ItemRack();
        }
        if (type == 11) {
            return new WeaponRack();
        }
        if (type == 2) {
            return new PictureFrame(true);
        }
        if (type == 3) {
            return new PictureFrame(false);
        }
        if (type == 4) {
            return new Divider();
        }
        if (type == 5) {
            return new Aquarium();
        }
        if (type == 6) {
            return new Vase(1);
        }
        if (type == 7) {
            return new Vase(2);
        }
        if (type == 8) {
            return new Sofa();
        }
        if (type == 9) {
            return new ReversibleSofa(1);
        }
        if (type == 10) {
            return new ReversibleSofa(2);
        }
        return null;
    }   

    @Override
    public void update(float delta)
    {
        super.update(delta);

        // The timer starts at zero, so the first update fires at once; a delta longer than 0.3 s
        // still fires only one event.
        if ((tickTimer -= delta) < 0) {
            tickTimer = 0.3f;
            fireEvent(TICK_EVENT);
        }

    }

    /**
     * Returns the first entry whose name matches, splitting each entry on '='. A missing name
     * gives 0, and a non-numeric value throws NumberFormatException. Example: in x=10,y=4 asking
     * for y yields 4.
     */
    protected float floatParam(String[] p, String name)
    {
        for (String s: p) {
            String[] v = s.split("=");
            if (v.length>1) {
                String n = v[0];
                String value = v[1];
                if (n.equals(name)) {
                    return Float.parseFloat(value);
                }
            }
        }
        return 0;
    }
    
    /**
     * Same lookup as floatParam, but returns the raw text, or an empty string when the name is
     * absent.
     */
    protected String stringParam(String[] p, String name)
    {
        for (String s: p) {
            String[] v = s.split("=");
            if (v.length>1) {
                String n = v[0];
                String value = v[1];
                if (n.equals(name)) {
                    return value;
                }
            }
        }
        return "";
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void parseConfig(String config)
    {
        String[] p = config.split(",");

        float x = floatParam(p, "x");
        float y = floatParam(p, "y");
        this.setPosition(x,y);
    }

    public void setEditMode(boolean editMode)
    {
    }

    public void setSelected(boolean b)
    {
        selected = b;        
    }

    @Override
    public void onAdded()
    {
        super.onAdded();

        setTouchable(Touchable.enabled);
        // The hero walks in front of a piece, which stays where it was placed: it only overlaps him.
        setCollidable(false);
    }

    public abstract int getType();

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        String del = ",";
        buf.append("type=" +  this.getType());
        buf.append(del + "x=" + getX());
        buf.append(del + "y=" + getY());
        return buf.toString();
    }
}
