/*
 * A wall that does nothing until startRise, since rising starts false and both timers start at
 * zero. After startRise it grows upward at 400 units per second from its recorded bottom until it
 * reaches 256, then holds for 3 s. It then switches to the dust frame with physics off and is
 * destroyed 0.7 s later.
 */
package game.level;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.events.IdGenerator;

// A wall that rises to its full height, holds for a while, then goes away
public class SlidingWall extends GameActor {
    private float wallWidth=32;
    private float maxHeight=256;
    private float holdDuration=3;
    private boolean rising;
    public static final int wallSprite= IdGenerator.nextId();
    public static final int dustSprite=IdGenerator.nextId();
    private float holdTimer;
    private float fadeTimer;
    private float baseY;

    public SlidingWall(){
        setGravityScale(0);
        setSolid(false);
        setPhysicsEnabled(false);

        setBodySize(wallWidth, 10);


    }

    private void finishRise(){
        if (ActorStage.debugDraw) {
            updateShape();
        }
        setPhysicsEnabled(false);

        setFrame(dustSprite);

        // Remove after a short delay
        fadeTimer=0.7f;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (rising){
            float h=getHeight()+400*delta;
            if (h>=maxHeight) {
                h = maxHeight;
                rising = false;

                holdTimer=holdDuration;
            }

            // Grow the height to max
            setBodySize(wallWidth, h);
            // Setting Y to baseY plus half the height keeps the bottom edge at baseY while the
            // wall grows; at a height of 100, for example, Y is baseY + 50.
            setY(baseY+getHeight()/2);

            if (ActorStage.debugDraw) {
                updateShape();
            }
        } else {
            if (holdTimer>0){
                holdTimer-=delta;
                // The hold ends on the first frame that takes holdTimer below zero, and the strict
                // comparison keeps finishRise from running again afterward.
                if (holdTimer<0){
                    finishRise();
                }
            }
        }

        if (fadeTimer>0){
            fadeTimer-=delta;
            if (fadeTimer<=0){
                destroy();
            }
        }
    }

    public void startRise(){
        baseY=getBottom();

        rising=true;
        setPhysicsEnabled(true);

        setFrame(wallSprite);
    }

}
