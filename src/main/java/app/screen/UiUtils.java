/*
 * Static helpers for building scene2d labels and parsing text, where bad numeric input becomes
 * zero. Labels are built from a font and an optional color, and are wrapped only when a positive
 * width is given.
 */
package app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

public abstract class UiUtils {
	/**
	 * Each int is autoboxed to Integer as it is added, so the Array keeps the input order.
	 */
	public static Array toGdxArray(int[] theIntArray) {
		Array array = new Array();
		for (int i : theIntArray) {
			array.add(i);
		}
		return array;
	}

	public static Label createLabel(String text, BitmapFont font, Color color) {
		// A max width of 0 means the label is never wrapped.
		return createWrappedLabel(text, font, color, 0);
	}

	public static Label createWrappedLabel(final String theText, BitmapFont theFont, Color fontColor, float maxWidth) {
		Label.LabelStyle style = new Label.LabelStyle();
		style.font = theFont;
		// A null color keeps the style's default font color.
		if (fontColor != null) style.fontColor = fontColor;
		Label label = new Label(theText, style);
		label.setTouchable(Touchable.disabled);
		if (maxWidth > 0) {
			label.setWrap(true);
			label.setWidth(maxWidth);
			// Height is taken from the preferred height after wrapping at maxWidth, so the label
			// fits all of its wrapped lines.
			label.setHeight(label.getPrefHeight());
		}
		return label;
	}

	public static float parseFloatOrZero(String str) {
		float result = 0;
		try {
			// Any exception is caught, so null input gives 0 just like malformed text.
			result = Float.parseFloat(str);
		} catch (Exception e) {
			// If it's garbage, default to zero.
			result = 0;
		}
		return result;
	}

	public static int parseIntOrZero(String str) {
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
			// If it's garbage, default to zero.
			result = 0;
		}
		return result;
	}
}
