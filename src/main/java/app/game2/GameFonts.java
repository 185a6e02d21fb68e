/*
 * Static holders for shared bitmap fonts, null until assigned, plus one shared text color.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public abstract class GameFonts
{
	public static BitmapFont fontSmall, fontMedium, fontLarge, fontTitle;
	public static Color textColor = new Color(255);
}
