/*
 * Shared static BitmapFonts and three packed RGBA8888 colours used by the UI code. disposeFonts
 * releases each non-null font and then nulls all seven fields, so a second call does nothing and
 * later code must assign fonts again.
 */
package app.game4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public abstract class Fonts {
    public static BitmapFont bodyFont;
    public static BitmapFont headingFont;
    public static BitmapFont buttonFont;
    public static BitmapFont captionFont;
    public static BitmapFont largeFont;
    public static BitmapFont mediumFont;
    public static BitmapFont smallFont;
    public static Color lightColor = new Color(908724479);
    public static Color darkColor = new Color(204819711);
    public static Color accentColor = new Color(-687361);

    public static void disposeFonts() {
        if (largeFont != null)
            largeFont.dispose();
        if (mediumFont != null)
            mediumFont.dispose();
        if (buttonFont != null)
            buttonFont.dispose();
        if (smallFont != null)
            smallFont.dispose();
        if (bodyFont != null)
            bodyFont.dispose();
        if (captionFont != null)
            captionFont.dispose();
        if (headingFont != null)
            headingFont.dispose();
        largeFont = null;
        mediumFont = null;
        buttonFont = null;
        smallFont = null;
        bodyFont = null;
        captionFont = null;
        headingFont = null;
    }
}
