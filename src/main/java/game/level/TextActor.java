/*
 * A talk bubble that only passes its position, text and type on.
 */
package game.level;

public class TextActor extends TalkBubble {

	public TextActor(float x, float y, String text, String type) {
		super(x, y, text, type);
	}

}
