/*
 * Shows a row of letter slots for a quiz answer on two layers: the letters array holds letters
 * revealed as hints, saved in GamePrefs as one character per slot with a space for each unrevealed
 * one, while the slot labels also hold letters the player types. The constructor restores saved
 * hints, and refreshLabels paints them and moves the cursor forward. typeLetter, backspace and
 * clear move the cursor so it steps over revealed slots. revealHint adds and saves a revealed
 * letter, and getAnswer reads the labels back for comparison.
 */
package game.level;

import app.game4.Atlases;
import app.game4.Fonts;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

public class AnswerBoard extends Group {
    private String answer;
    /**
     * letters[i] is the revealed letter for slot i, or "" when the slot is not revealed; typed
     * letters never enter this array.
     */
    private String[]letters;
    private Array<Actor> slots;
    /**
     * Index of the slot typeLetter writes to next; it can equal slots.size once the last slot has
     * been passed.
     */
    private int cursor;

    public AnswerBoard(String answer){
        this.answer=answer;
        int len=answer.length();


        setTransform(false);

        setSize(350,45);

        // Create the array to hold the revealed letters
        letters=new String[len];

        // Check if there is saved progress, and fill it with the prefilled letters
        String qzzzzpp= GamePrefs.getInstance().getQzzzzpp();

        // Validate the saved progress first; reset it when it does not fit the answer
        if (!qzzzzpp.isEmpty()){
            // A saved string is kept only when it has the answer's length and each non-space
            // character matches the answer at that index; otherwise it is erased from prefs, so
            // the loop below never reads a string of the wrong length.
            if (!matchesPrefix(qzzzzpp, answer)){
                GamePrefs.getInstance().setQzzzzpp("");
                qzzzzpp ="";
            }
        }
        // Populate the empty slots
        for (int i=0; i<letters.length; i++) {
            letters[i] = "";
            if (!qzzzzpp.isEmpty()){
                // charAt(i) stays in range because a kept string has exactly len characters; a
                // space leaves the slot unrevealed.
                String s= String.valueOf(qzzzzpp.charAt(i));
                if (!s.equals(" ")){
                    letters[i]=s;
                }
            }
        }


        // Background
        Image image= new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect1"), 10, 10, 10, 10));
        image.setSize(getWidth(), getHeight());
        addActor(image);

        // Letters are placed 30 apart starting at x=15 and underlines 30 apart starting at x=8, so
        // slot 2 has its label at 75 and its line at 68.
        float x=15;
        int i;
        slots=new Array<Actor>();
        // Label boxes
        for (i=0; i<len; i++){
            Label text= UiUtils.createLabel(" ", Fonts.bodyFont, Color.BLACK);
            addActor(text);
            text.setX(x);
            text.setY(8);
            x+=30;
            slots.add(text);
        }
        x=8;
        // Underline
        for (i=0; i<len; i++){
            // Underline
            Actor line=ImageFactory.atlasImage(Atlases.guiAtlas, "line1");
            addActor(line);
            line.setX(x);
            line.setY(6);
            x+=30;
        }
        cursor=0;
        // Fill with letters according to available letters
        refreshLabels();

    }

    /**
     * Despite the name, returns true when the cursor is in range and its slot holds a revealed
     * letter; callers loop on it to step over revealed slots.
     */
    private boolean cursorOnEmpty() {
        if (cursor>=0 && cursor<=letters.length-1 && !letters[cursor].isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Paints only revealed letters into their labels and leaves typed letters in the other labels
     * as they are; the cursor then advances only if it currently sits on a revealed slot.
     */
    private void refreshLabels() {
        for (int i=0; i<letters.length; i++){
            String letter=letters[i];

            if (!letter.isEmpty()){
                Label label=(Label)slots.get(i);
                label.setText(letter);
                label.getStyle().fontColor=new Color(0x125dcaff);
                label.setAlignment(Align.center); // center the letter in its slot
            }

        }

        // Move the cursor past the filled slots
        while (cursorOnEmpty()) cursor++;
    }

    /**
     * Example with answer "HANTU": "H  T " passes, "HB   " fails at index 1, and "HAN" fails on
     * length.
     */
    private boolean matchesPrefix(String qzzzzpp, String answer) {
        if (qzzzzpp.length()!=answer.length()) return false;
        for (int i=0; i<qzzzzpp.length(); i++){
            String passedChar= String.valueOf(qzzzzpp.charAt(i));
            if (!passedChar.equals(" ") && !passedChar.equals(String.valueOf(answer.charAt(i)))) return false;
        }
        return true;
    }

    /**
     * Writes only to the label and not to letters, so typed letters are neither saved nor counted
     * by countFilled.
     */
    public void typeLetter(String s) {
        // find the current empty slot that is not filled
        if (cursor>=slots.size) return; //no more empty slot, always full
        // type on it
        Label label=(Label)slots.get(cursor);
        label.setText(s);
        label.setAlignment(Align.center);

        cursor++;

        // After the last slot the skip loop is not run, which leaves cursor at slots.size so later
        // calls return early.
        if (cursor<slots.size) {
            while (cursorOnEmpty()) cursor++;
        }

    }

    @Override
    public void clear() {
        // Blanks every label, then refreshLabels writes the revealed letters back; the cursor is
        // reset to 0 and moved past any leading revealed slots.
        for (Actor actor:slots) {
            Label label=(Label)actor;
            label.setText("");
        }
        refreshLabels();
        cursor=0;
        while(cursorOnEmpty()) cursor++;
    }

    public void revealHint() {
        // find a random non filled slot
        Array<Integer>unfilled=new Array<Integer>();
        for (int i=0; i<letters.length; i++) {
            if (letters[i].isEmpty()) unfilled.add(i);
        }

        if (unfilled.size==0) return;
        int chosen=0;
        // When no slot is revealed yet, slot 0 is used; otherwise a random unrevealed index is
        // picked. For "HANTU" with nothing revealed, the first hint is always H.
        if (unfilled.size!=answer.length()) {
            chosen = unfilled.random();
        }

        String hint= String.valueOf(answer.charAt(chosen));
        letters[chosen]=hint;

        // Preserve this change to prefs
        StringBuilder pp=new StringBuilder();
        for (String s:letters) {
            if (s.isEmpty()) pp.append(" ");
            else pp.append(s);
        }

        GamePrefs.getInstance().setQzzzzpp(pp.toString());
        GamePrefs.getInstance().flush();

        refreshLabels();
    }

    public void backspace() {
        // Steps back over revealed slots and blanks the first typed slot it finds. With only slot
        // 0 revealed and cursor 1, cursor goes to 0, then -1, so nothing is blanked and the cursor
        // is moved forward to 1 again.
        if (cursor==0) return;
        cursor--;
        while(cursorOnEmpty()) cursor--;
        if (cursor>-1) {
            Label label = (Label) slots.get(cursor);
            label.setText(" ");
        }
        if (cursor<0) {
            cursor=0;
            while(cursorOnEmpty()) cursor++;
        }
    }

    /**
     * Concatenates label texts up to the first empty or single-space label, so any blank slot cuts
     * the result short.
     */
    public String getAnswer() {
        StringBuilder s=new StringBuilder();
        for (Actor a:slots){
            Label label=(Label)a;
            if (!label.getText().isEmpty()){
                if (!label.getText().equals(" ")) {

                }
            }
            if (label.getText().isEmpty()||label.getText().equals(" ")) break;
            s.append(label.getText());
        }
        return s.toString();
    }

    /**
     * Counts revealed letters only; typed letters are not included.
     */
    public int countFilled() {
        int c=0;

        for (int i=0; i<letters.length; i++) {
            if (!letters[i].isEmpty()) c++;
        }

        return c;
    }
}
