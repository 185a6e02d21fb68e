/*
 * A TalkBubble subtype that passes its arguments straight to TalkBubble.
 */
package game.level;

public class TextBubble extends TalkBubble {
    public TextBubble(float width, float height, String text, String soundName) {
        super(width, height, text, soundName);
    }
}
