/*
 * A level screen that only passes its title to LevelScreen.
 */
package app.game3;

public class TitledScreen extends LevelScreen {

    public TitledScreen(String title) {
        super(title);
    }
}
