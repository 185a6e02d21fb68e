/*
 * Drops rocks from a ceiling strip that neither collides nor moves. Each update counts a timer
 * down. When it falls below zero, the timer is reset and a new Rock is added to the world at a
 * random point along the strip's bottom edge. A Rock hits a character it touches for one point of
 * damage and then removes itself. It also removes itself when it lands.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import game.enemy.CharacterActor;

/**
 * A place in the ceiling where rocks come loose: every interval a rock drops from somewhere
 * along its width. A rock hurts the character it falls on and breaks when it lands.
 */
public class RockFall extends GameActor {
    private final float interval;
    private float timer;

    public RockFall(float width, float interval) {
        this.interval = interval;
        // The first rock falls one full interval after the strip appears, not at once.
        timer = interval;
        setBodySize(width, 10);
        setCollidable(false);
        setGravityScale(0);
        setDynamic(false);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // The timer only counts down while the strip is in a world.
        if (getWorld() != null && (timer -= delta) < 0) {
            timer = interval;
            Rock rock = new Rock();
            // With left 100 and width 200, the rock starts anywhere from x 100 to x 300.
            rock.setPosition(getLeft() + MathUtils.random(getWidth()), getBottom());
            getWorld().addActor(rock);
        }
    }

    public static class Rock extends GameActor {
        public Rock() {
            Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "stone_fall");
            image.setPosition(-image.getWidth() / 2, -image.getHeight() / 2);
            addActor(image);
            setBodySize(image.getWidth(), image.getHeight());
            setSolid(false);
        }

        @Override
        public void onContact(GameActor other) {
            super.onContact(other);
            // Only characters are hurt; any other contact gets just the base behaviour.
            if (other instanceof CharacterActor) {
                ((CharacterActor) other).attack(this, 1, 0, 0);
                destroy();
            }
        }

        @Override
        public void onLanded(com.badlogic.gdx.utils.Array others) {
            super.onLanded(others);
            // The rock breaks on any landing, whatever it lands on.
            destroy();
        }
    }
}
