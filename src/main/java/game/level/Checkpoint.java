/*
 * Builds a checkpoint marker from a pole, a lamp and a hidden glow image, all placed by offsets
 * from the body's centre, and records whether it has been lit. Calling light() marks it lit, shows
 * the glow and attaches a fire particle effect just above the lamp.
 */
package game.level;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;

public class Checkpoint extends GameActor {
    private boolean lit;
    private String checkpointName;
    protected Image lamp;
    protected Image light;

    public Checkpoint(String name) {
        checkpointName = name;
        setBodySize(90, 120);
        setCollidable(false);
        gravityScale = 0;

        Actor pole = ImageFactory.atlasImage(Atlases.levelAtlas, "cp_pole");
        addActor(pole);
        pole.setX(-pole.getWidth() / 2);
        // The pole's bottom sits 4 units below the body's bottom edge, because offsets are
        // measured from the body's centre.
        pole.setY(-getHeight() / 2 - 4);


        addActor(lamp = ImageFactory.atlasImage(Atlases.levelAtlas, "cp_lamp"));
        lamp.setX(-lamp.getWidth() / 2);
        lamp.setY(-getHeight() / 2 + 47);

        addActor(light = ImageFactory.atlasImage(Atlases.levelAtlas, "cp_light"));
        light.getColor().a = 0.2f;
        light.setOrigin(light.getWidth() / 2, light.getHeight() / 2);
        light.setScale(2.5f);
        light.setX(lamp.getX(Align.center) - light.getWidth() / 2);
        light.setY(lamp.getY(Align.center) - light.getHeight() / 2);
        // Taking the lamp's z-index moves the glow into the lamp's slot and shifts the lamp up
        // one, so the lamp is drawn over the glow.
        light.setZIndex(lamp.getZIndex());
        light.setVisible(false);
    }

    public String getCheckpointName() {
        return checkpointName;
    }

    public boolean isLit() {
        return lit;
    }

    public void light() {
        lit = true;

        light.setVisible(true);

        ParticleEffectActor fire = new ParticleEffectActor("particle/fire2", Atlases.levelAtlas);
        addActor(fire);

        fire.getEffect().scaleEffect(0.5f, 0.6f, 1f);
        fire.setY(lamp.getY() + 14);
    }
}
