/*
 * Draws a two-part on-screen stick whose origin is the group's own position: the outer ring is
 * centred on it and the knob is offset from it. moveTo turns a parent-space point into an offset,
 * updateKnob clamps that offset to the radius, and getKnobX and getKnobY read it back with a small
 * dead zone.
 */
package game.ui;

import app.game2.GameAtlases;
import app.screen.ImageFactory;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Joystick extends Group {
    private Image knob;
    private float radius = 60.0f;
    private Vector2 knobPos = new Vector2();

    public Joystick(){
        setTransform(false);
        Image outer = ImageFactory.atlasImage(GameAtlases.uiAtlas, "js1");
        addActor(outer);
        outer.setX(-outer.getWidth() / 2);
        outer.setY(-outer.getHeight() / 2);
        knob = ImageFactory.atlasImage(GameAtlases.uiAtlas, "js2");
        addActor(knob);
        updateKnob(0, 0);
    }

    private void updateKnob(float x, float y){
        knobPos.set(x, y);
        // Comparing squared lengths avoids a square root. A point at (90, 0) has len2 8100, above
        // 3600, so it is scaled to (60, 0) and keeps its direction.
        if(knobPos.len2() > radius * radius){
            knobPos.setLength(radius);
        }
        knob.setX(knobPos.x - knob.getWidth() / 2);
        knob.setY(knobPos.y - knob.getHeight() / 2);
    }

    public float getKnobX(){
        // Offsets under 4 pixels read as zero, so a small offset near the centre gives no
        // movement.
        return Math.abs(knobPos.x) < 4? 0: knobPos.x;
    }

    public float getKnobY(){
        return Math.abs(knobPos.y) < 4? 0: knobPos.y;
    }

    public void moveTo(float x, float y){
        // Subtracts the group position, treating x and y as coordinates in the parent.
        updateKnob(x - getX(), y - getY());
    }

    public void resetKnob(){
        updateKnob(0, 0);
    }

    public void recenter(){
        updateKnob(0, 0);
    }
}
