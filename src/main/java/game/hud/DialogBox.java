/*
 * Plays a scripted conversation between two characters from a CSV table, one row per line of
 * dialog. It draws a speech balloon with a name tag, a tail, an optional portrait and optional
 * answer buttons above whichever character is talking. The constructor positions the row cursor
 * and shows the first row at once. Later rows come up on a click, when a row's delay runs out in
 * act, or when advance is called directly. Listeners are notified of each shown row, of each row's
 * trigger number and of the chosen answer, and the end of the script is reported as answer -1.
 */
package game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.events.CsvReader;
import app.events.IdGenerator;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import game.enemy.CharacterActor;

public class DialogBox extends NotifyingGroup {
    /**
     * EVENT_CHOOSE carries the chosen answer index, or -1 when the script ends. EVENT_SPEAKER_SET
     * carries the trigger number from column 6. EVENT_LINE_SHOWN carries the index of the row just
     * shown.
     */
    public static final int EVENT_CHOOSE     = IdGenerator.nextId();
    public static final int EVENT_SPEAKER_SET = IdGenerator.nextId();
    public static final int EVENT_LINE_SHOWN  = IdGenerator.nextId();

    /**
     * Script columns: 0 is the row id, 1 the speaker's text, 2 the partner's text, 3 an animation
     * event number, 4 a name flag where "0" hides the name tag, 5 a delay in seconds, 6 a trigger
     * number and 7 a portrait file name.
     */
    private CsvReader script;

    /**
     * Next row that advance will show; it equals rowCount once every row has been shown.
     */
    private int index = 0;
    /**
     * Used only to map character coordinates to screen coordinates for placing the balloon and the
     * answer buttons.
     */
    private BaseScreen camera;
    private CharacterActor speaker, partner;
    private Image balloon;
    private Image tail;

    /**
     * Runs the deferred advance and answer callbacks; it only moves forward because act calls
     * update each frame.
     */
    private TweenManager timer = new TweenManager();
    /**
     * When false, clicks no longer advance the dialog, but row delays and direct calls to advance
     * still do.
     */
    private boolean autoAdvance = true;
    private float padding = 20f;

    /**
     * Buttons for the current row's answers; while the list is non-empty, clicks on the box do not
     * advance, so the player has to pick one.
     */
    private final Array<Actor> answerButtons = new Array<>();

    private Group nameGroup;
    private Label nameLabel;
    private Label textLabel;
    private Image portrait;

    /**
     * Seconds left before the current row advances by itself; zero or less means the row waits for
     * a click.
     */
    private float delay;

    public DialogBox(BaseScreen camera, CharacterActor speaker, CharacterActor partner,
                     String scriptName, int startId, float screenW, float screenH) {
        setSize(screenW, screenH);

        script = new CsvReader(scriptName);
        this.camera = camera;
        this.speaker = speaker;
        this.partner = partner;

        // The name tag and its label share this group so that layoutBalloon can move them with one
        // call.
        nameGroup = new Group();
        addActor(nameGroup);

        // Nine-patch balloon that stretches without distorting its corners; setText rewrites its
        // 60 px height for every row.
        balloon = new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon"),
                14, 14, 18, 18));
        balloon.setSize(300, 60);
        addActor(balloon);

        Image nameTag = new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon_name"),
                10, 10, 10, 2));
        nameTag.setSize(150, 30);
        nameGroup.addActor(nameTag);
        nameGroup.setSize(nameTag.getWidth(), nameTag.getHeight());

        nameLabel = UiUtils.createLabel("", Fonts.buttonFont, Color.BLACK);
        nameGroup.addActor(nameLabel);

        tail = ImageFactory.atlasImage(Atlases.guiAtlas, "dialog_baloon_c");
        addActor(tail);

        speaker.onRespawn();
        partner.onRespawn();

        // A startId of zero or less starts at row 0, and an id that is not found in column 0 also
        // leaves index at 0.
        if(startId > 0) {
            findLineById(startId);
        }

        // Shows the first row immediately, so the box never appears without text.
        advance();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click advances only when auto-advance is on, no answers are waiting and no row
                // delay is running. The advance is handed to the timer rather than run inside the
                // listener.
                if(autoAdvance && answerButtons.size == 0 && delay <= 0f) {
                    timer.addOneShot(0, new TweenManager.Callback() {
                        @Override
                        public void run() {
                            advance();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds one button per '-'-separated answer, storing each button's position in its name. The
     * buttons start 86 px above the character's screen y. If the character is on the left half of
     * the screen they sit 200 px to its right; otherwise they sit 100 px lower and 30 px to its
     * left. Each further button is 57 px lower: a screen y of 300 on the left half puts the button
     * tops at 386, 329 and 272.
     */
    private void showAnswers(String answerList, float x, float y) {
        float buttonY = camera.toScreenY(y) + 86;
        float ax = camera.toScreenX(x);
        float buttonX;
        if (ax < getWidth() / 2) {
            buttonX = ax + 200;
        } else {
            buttonY -= 100;
            buttonX = ax - 30;
        }

        String[] answers = answerList.split("-");
        // Local counter, separate from the row field of the same name.
        int index = 0;

        for(String line : answers) {
            NinePatch help = new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon_ans"), 12, 12, 12, 12);
            BaseDrawable tile = new NinePatchDrawable(help);
            tile.setMinSize(176, 42);

            NinePatch weapon = new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon_ans_down"), 12, 12, 12, 12);
            BaseDrawable tileDown = new NinePatchDrawable(weapon);
            tileDown.setMinSize(176, 42);

            ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
            style.imageUp = tile;
            style.imageDown = tileDown;

            final ImageButton button = new ImageButton(style);
            button.setName(String.valueOf(index));
            this.addActor(button);

            // buttonY marks the button's top edge, so the button's height is subtracted from it.
            button.setY(buttonY - button.getHeight());
            button.setX(buttonX);

            Actor label = UiUtils.createLabel(line, Fonts.buttonFont, Color.BLACK);
            button.addActor(label);
            label.setX(button.getWidth() / 2 - label.getWidth() / 2);
            label.setY(button.getHeight() / 2 - label.getHeight() / 2);

            buttonY -= 57;

            answerButtons.add(button);

            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The answer index is read back from the button's name, which was set to its
                    // loop position.
                    int answer = Integer.parseInt(button.getName());
                    chooseAnswer(answer);
                }
            });

            index ++;
        }
    }

    /**
     * Must run after setText, because setText resets the balloon height and would undo the
     * portrait height added here. The file is loaded from the images folder.
     */
    private void showPortrait(String fileName) {
        portrait = ImageFactory.image("images/" + fileName);
        addActor(portrait);
        balloon.setHeight(balloon.getHeight() + portrait.getHeight());
    }

    /**
     * Returns both characters to idle and defers the EVENT_CHOOSE notification through the timer;
     * finish reuses this with -1.
     */
    private void chooseAnswer(final int answer) {
        speaker.resetToIdle();
        partner.resetToIdle();

        timer.addOneShot(0, new TweenManager.Callback() {
            @Override
            public void run() {
                onAnswer(answer);
            }
        });
    }

    private void onAnswer(int answer) {
        notifyRange(EVENT_CHOOSE, answer);
    }

    /**
     * Centers the balloon horizontally on the point with its bottom 10 px above it. The name tag
     * is placed 20 px in from the balloon's top-left, and the tail is centered under the balloon,
     * overlapping it by 3.5 px. The text and portrait then follow the balloon, and the portrait's
     * top sits 10 px below the text's bottom.
     */
    private void layoutBalloon(float x, float y) {
        float px = camera.toScreenX(x);
        float py = camera.toScreenY(y);

        balloon.setPosition(px - balloon.getWidth()/2, py + 10);

        nameGroup.setPosition(balloon.getX(Align.topLeft) + 20, balloon.getY(Align.top) - 2);
        tail.setX(balloon.getX() + balloon.getWidth() / 2 - tail.getWidth() / 2);
        tail.setY(balloon.getY(Align.bottom) - tail.getHeight() + 3.5f);

        if(textLabel != null) {
            textLabel.setX(balloon.getX() + padding);
            textLabel.setY(balloon.getY(Align.top) - textLabel.getHeight() - padding);

            if(portrait != null) {
                portrait.setX(textLabel.getX() + textLabel.getWidth()/2, Align.center);
                portrait.setY(textLabel.getY() - 10, Align.top);
            }
        }
    }

    /**
     * Null or empty text hides the whole tag. Otherwise the label is packed to fit its text and
     * centered in the 150 px tag, 4 px above the tag's bottom.
     */
    private void setNameText(String text) {
        if(text == null || text.isEmpty()) {
            nameGroup.setVisible(false);
        } else {
            nameGroup.setVisible(true);
            nameLabel.setText(text);
            nameLabel.pack();

            nameLabel.setX(nameGroup.getWidth() / 2 - nameLabel.getWidth() / 2);
            nameLabel.setY(4);
        }
    }

    /**
     * Replaces the text label with a new one wrapped at 270 px and sizes the balloon to fit it.
     * The height is at least 60; otherwise it is the text's preferred height plus padding above
     * and below, so 50 px of text gives 90. The balloon keeps its bottom edge, so it grows upward.
     */
    private void setText(String text) {
        if(textLabel != null) {
            textLabel.remove();
        }

        textLabel = UiUtils.createWrappedLabel(text, Fonts.buttonFont, Color.BLACK, 270);
        addActor(textLabel);

        textLabel.setX(balloon.getX() + padding);

        float bh = 60;
        if(textLabel.getPrefHeight() + padding*2 > bh) {
            bh = textLabel.getPrefHeight() + padding * 2;
        }
        balloon.setHeight(bh);

        textLabel.setY(balloon.getY(Align.top) - textLabel.getHeight() - padding);
    }
    
    /**
     * Linear scan of column 0 for the first row with this id. Rows with an empty id cell are
     * skipped, and a non-numeric cell makes parseInt throw.
     */
    private void findLineById(int id) {
        for(int i = 0; i < script.rowCount(); i++) {
            String idCell = script.cell(i, 0);
            if (!idCell.isEmpty() && Integer.parseInt(idCell) == id) {
                index = i;
                break;
            }
        }
    }

    /**
     * Counts down a row's delay and advances once it reaches zero or below: a delay of 1.5 with
     * 0.5 s frames advances on the third frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        timer.update(delta);

        if(delay > 0) {
            delay -= delta;

            if(delay <= 0) {
                advance();
            }
        }
    }

    public void finish() {
        chooseAnswer(-1);
    }

    public void setAutoAdvance(boolean value) {
        autoAdvance = value;
    }

    /**
     * Shows the row at index and then moves the cursor on. Once every row is shown it calls finish
     * instead and leaves index unchanged, so each later call reports the end again.
     */
    public void advance() {
        if(index == script.rowCount()) {
            finish();
            return;
        }

        int row = index;
        CharacterActor character;

        // A non-empty column 1 means the speaker talks; otherwise the partner speaks the text in
        // column 2.
        String line = script.cell(row, 1);
        if(!line.isEmpty()) {
            setNameText("");
            character = speaker;
        } else {
            line = script.cell(row, 2);
            character = partner;
        }

        setNameText(character.getName());

        // A "0" in column 4 hides the name tag for this row only.
        if(script.cell(row, 4).equals("0")) {
            setNameText("");
        }

        String lineDelay = script.cell(row, 5).trim();
        if(!lineDelay.isEmpty()) {
            delay = Float.parseFloat(lineDelay);
        } else delay = 0;

        String answerList = null;
        // Text after "-q-" is the answer list: "Go?-q-Yes-No" shows "Go?" with the buttons Yes and
        // No.
        if(line.contains("-q-")) {
            String[] help = line.split("-q-");
            line = help[0];
            answerList = help[1];
        }

        setText(line);

        // The previous row's portrait is removed before this row's portrait, if there is one, is
        // shown.
        if(portrait != null) {
            portrait.remove();
            portrait = null;
        }

        // Show portrait picture
        String file = script.cell(row, 7).trim();
        if(file != null && !file.isEmpty()) {
            showPortrait(file);
        }

        String anim = script.cell(row, 3).trim();
        if(!anim.isEmpty()) {
            // Column 3 holds a number passed to the talking character as an animation event.
            character.onAnimEvent(Integer.parseInt(anim));
        }
        
        String triggerId = script.cell(row, 6).trim();
        if(!triggerId.isEmpty()) {
            // Column 6 lets a row notify listeners with a trigger number while it is shown.
            notifyRange(EVENT_SPEAKER_SET, Integer.parseInt(triggerId));
        }

        // The balloon is anchored 10 units above the character's top, and layoutBalloon adds a
        // further 10 px after converting to the screen.
        layoutBalloon(character.getX(), character.getTop() + 10);

        // Old answer buttons are removed for every row; new ones are added only for rows that have
        // an answer list.
        for (Actor button : answerButtons) {
            button.remove();
        }

        answerButtons.clear();

        if(answerList != null) {
            showAnswers(answerList, character.getX(), character.getTop());
        }

        SoundManager.getInstance().play("click");
        // index is reported before it is incremented, so listeners receive the row that was just
        // shown.
        notifyRange(EVENT_LINE_SHOWN, index);
        index++;
    }
}
