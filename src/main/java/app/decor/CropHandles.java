/*
 * Shows four bobbing arrows around a w by h box centred on the group origin, and DraggableItem
 * moves the group onto its item every frame. All four arrows reuse the same upward arrow image,
 * flipped or rotated to face their side. Each arrow loops forever, moving 10 units outward and
 * back over 0.6 s.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

public class CropHandles extends Group
{
    private GameActor target;
    private Image arrowUp;
    private Image arrowLeft;
    private Image arrowRight;
    private Image arrowDown;

    public CropHandles(GameActor target, float w, float h)
    {
        // Neither the group nor its arrows receive touches, so they never take a touch from the
        // item beneath.
        this.setTouchable(Touchable.disabled);
        this.target = target;

        arrowUp = ImageFactory.atlasImage(Atlases.guiAtlas, "arrow_up");
        arrowUp.setX(-arrowUp.getWidth()/2);
        // Each arrow sits 20 units beyond the matching edge of the box.
        arrowUp.setY(h/2 + 20);        
        this.addActor(arrowUp);
        Action upAction = Actions.sequence(Actions.moveBy(0,10,0.3f), Actions.moveBy(0,-10,0.3f));
        // A repeat count of -1 loops the sequence forever.
        arrowUp.addAction(Actions.repeat(-1, upAction));

        arrowDown = ImageFactory.atlasImage(Atlases.guiAtlas, "arrow_up");
        // A vertical scale of -1 mirrors the up arrow so it points down.
        arrowDown.setScaleY(-1);
        arrowDown.setX(-arrowDown.getWidth()/2);
        arrowDown.setY(-h/2 - 20);        
        this.addActor(arrowDown);
        Action downAction = Actions.sequence(Actions.moveBy(0,-10,0.3f), Actions.moveBy(0,10,0.3f));
        arrowDown.addAction(Actions.repeat(-1, downAction));

        arrowLeft = ImageFactory.atlasImage(Atlases.guiAtlas, "arrow_up");
        // Rotating by 90 degrees turns the up arrow to point left; the right arrow uses -90.
        arrowLeft.rotateBy(90);
        arrowLeft.setX(-w/2 - 20);
        arrowLeft.setY(-arrowLeft.getHeight()/2);
        this.addActor(arrowLeft);
        Action leftAction = Actions.sequence(Actions.moveBy(-10,0,0.3f), Actions.moveBy(10,0,0.3f));
        arrowLeft.addAction(Actions.repeat(-1, leftAction));

        arrowRight = ImageFactory.atlasImage(Atlases.guiAtlas, "arrow_up");
        arrowRight.rotateBy(-90);
        arrowRight.setX(w/2 + 20);
        arrowRight.setY(arrowRight.getHeight()/2);
        this.addActor(arrowRight);
        Action rightAction = Actions.sequence(Actions.moveBy(10,0,0.3f), Actions.moveBy(-10,0,0.3f));
        arrowRight.addAction(Actions.repeat(-1, rightAction));
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
    }
}
