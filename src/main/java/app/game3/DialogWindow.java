/*
 * Builds a fixed-size window: a nine-patch background stretched over the whole size, and a close
 * button near the top-right corner. Clicking the button notifies the group's listeners with
 * CLOSE_ACTION. The button can be moved or hidden afterwards.
 */
package app.game3;

import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game2.GameAtlases;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class DialogWindow extends NotifyingGroup {

	public static final int CLOSE_ACTION = IdGenerator.nextId();
	private final ImageButton closeButton;

	public DialogWindow(String title, float width, float height) {
		// full size
		setSize(width, height);

		// The 14-unit borders keep the corners unstretched when the patch is resized to the window
		// size.
		Image bg = new Image(new NinePatch(GameAtlases.uiAtlas.findRegion("dialog_bg"), 14, 14, 14, 14));
		bg.setSize(width, height);
		addActor(bg);

		closeButton = new ImageButton(
				new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("close_btn")),
				new TextureRegionDrawable(GameAtlases.uiAtlas.findRegion("close_btn_down")));
		addActor(closeButton);

		// Puts the button's lower-left corner 28 units in from the right and top edges of the
		// background.
		setButtonPosition(bg.getRight() - 28, bg.getTop() - 28);

		closeButton.addListener(new ClickListener() {
			@Override
			public void clicked(final InputEvent event, final float x, final float y) {
				notifyIndex(CLOSE_ACTION);
			}
		});
	}

	public void setButtonPosition(float x, float y)
	{
		closeButton.setX(x);
		closeButton.setY(y);
	}

	public void setCloseVisible(boolean visible)
	{
		closeButton.setVisible(visible);
	}
}
