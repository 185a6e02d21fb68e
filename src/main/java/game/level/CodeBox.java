/*
 * A door placed at 30, 50 on map 0, whose constructor text is passed on as the door's target.
 */
package game.level;

public class CodeBox extends Door {
	private String text;
	public CodeBox(String text) {
		super(30, 50, text, 0);
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

}
