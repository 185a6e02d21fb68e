/*
 * A short lightning flash. A shell image scales to 1.7x over 0.3 s and then fades out over 0.1 s.
 * Above it, a bolt image sits 7 units toward the given direction and fades over 0.2 s. At 0.2 s
 * and again at 0.3 s the bolt is reset to full opacity and faded over 0.1 s, which makes it
 * flicker. The group removes itself once 0.4 s of act time has passed.
 */
package game.level;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.game4.Atlases;
import app.screen.ImageFactory;
import app.screen.TweenManager;

public class LightningFlash extends Group {

    private float lifetime = 0.4f;
    private TweenManager scheduler = new TweenManager();
    private Image shell;
    private Image bolt;

    public LightningFlash(int direction) {
        setTransform(false);

        shell = ImageFactory.atlasImage(Atlases.levelAtlas, "shell");

        // The container scales about its own (0,0) origin, and the shell is centred there, so the
        // shell grows from its middle.
        Group container = new Group();
        addActor(container);

        container.addActor(shell);
        shell.setX(-shell.getWidth() / 2f);
        shell.setY(-shell.getHeight() / 2f);

        Action action1 = Actions.scaleTo(1.7f, 1.7f, 0.3f, Interpolation.exp5Out);
        Action action2 = Actions.fadeOut(0.1f);
        Action action = Actions.sequence(action1, action2);

        container.addAction(action);

        bolt = ImageFactory.atlasImage(Atlases.levelAtlas, "thunder");

        bolt.setY(3 * 22);
        if(direction > 0){
            bolt.setX(7, Align.center);
        }
        else{
            bolt.setX(-7, Align.center);
        }

        addActor(bolt);

        Action action3 = Actions.fadeOut(0.2f);
        bolt.addAction(action3);

        final LightningFlash self = this;

        scheduler.addOneShot(0.2f, () -> self.flickerFirst());
        scheduler.addOneShot(0.3f, () -> self.flickerSecond());
    }

    private void flickerFirst(){
        bolt.clearActions();
        bolt.getColor().a = 1f;
        Action action = Actions.fadeOut(0.1f);
        bolt.addAction(action);
    }

    private void flickerSecond(){
        bolt.clearActions();
        bolt.getColor().a = 1f;
        Action action = Actions.fadeOut(0.1f);
        bolt.addAction(action);
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // The scheduler only advances inside act, so the flickers fire only while the group is
        // acting on a stage.
        scheduler.update(delta);

        lifetime -= delta;

        if (lifetime < 0) {
            remove();
        }
    }


}
