/*
 * Shows an island image inside a 56 by 52 clipped area, offset by 4 and 8 within a 64 by 64 group.
 * The image slides up from 10 pixels below over 4 seconds, so it appears to rise into view.
 */
package game.map;

import app.game4.Atlases;

import app.screen.ClippedGroup;
import app.screen.ImageFactory;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class IslandActor extends Group {
    private Image island;

    public IslandActor() {
        setTransform(false);
        setSize(64, 64);

        island = ImageFactory.atlasImage(Atlases.levelAtlas,"island");

        ClippedGroup clip = new ClippedGroup(56,52);
        clip.setPosition(4,8);

        clip.addActor(island);

        addActor(clip);

        island.setY(-10);
        island.addAction(Actions.moveTo(0,0,4));
    }
}
