/*
 * A 500 by 420 dialog showing a black wrapped message 420 units wide, centred horizontally, with
 * its top 30 units below the window's top.
 */
package app.game3;

import app.game2.GameFonts;
import app.screen.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class TextDialog extends DialogWindow {

	public TextDialog(String message) {
		super("", 500, 420);

		Actor label = UiUtils.createWrappedLabel(message, GameFonts.fontMedium, Color.BLACK, getWidth() - 80);
		addActor(label);
		label.setX(getWidth() / 2, Align.center);
		label.setY(getHeight() - label.getHeight() - 30);
	}
}
