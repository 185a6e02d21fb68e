package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.screen.BaseScreen;

import game.enemy.Hero;

//Blob of glue
public class GlueBlob extends GameActor {
    public final static int HIT_ANIMATION = IdGenerator.nextId();

    private int glueStrength;


    public GlueBlob(int strength, float width, float height) {
        setBodySize(width, height);
        setRestitution(0);
        setCollidable(false);
        glueStrength = strength;
        reset();
    }

    public int getGlueStrength() {
        return glueStrength;
    }

    @Override
    public void onOverlap(GameActor other) {
        super.onOverlap(other);

        if (other instanceof Hero && isMovable()) {
            // The blob stops moving on hero contact and reports its glue strength with
            // HIT_ANIMATION once: a stopped blob reports no more. reset makes it movable again,
            // as at construction.
            setMovable(false);
            fireEvent(HIT_ANIMATION, new BaseScreen.ScreenData(glueStrength));
        }
    }

    public void reset() {
        setMovable(true);
    }
}
