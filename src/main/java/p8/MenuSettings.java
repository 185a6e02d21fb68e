package p8;

/**
 * What a cloud save carries: the save string, the stage and level it had reached, when and by whom
 * it was saved, and how the player logged in (1 Facebook, otherwise Google).
 */
public class MenuSettings {
    public String saveString;
    public int ppggrrsstValue;
    public int pggllvvValue;
    public String saveDate;
    public String playerName;
    public int loginType;

    public MenuSettings(String saveString) {
        this.saveString = saveString;
    }
}
