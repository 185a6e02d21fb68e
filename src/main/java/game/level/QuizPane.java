/*
 * Builds a word-quiz dialog with an AnswerBoard, a hidden "Salah" feedback label, a close button,
 * three on-screen keyboard rows with a backspace key, and a "Jawab" button. Key taps go through
 * typeLetter into the board, and "Jawab" runs checkAnswer. Results are reported through
 * notifyIndex: 1 for close and 2 for a correct answer. inputEnabled is shared by the handlers and
 * switched off after a correct answer. act advances the feedback timer and, when hintDelay runs
 * out, may add a help button whose click queues a GameController callback that reveals one more
 * letter.
 */
package game.level;

import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.TweenManager;
import app.screen.UiUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

public class QuizPane extends NotifyingGroup {
    private Button hintButton;
    private float hintDelay;
    /**
     * Its one-shot timers advance only in act(), so the feedback fade depends on this pane being
     * acted on.
     */
    private TweenManager delayTimer =new TweenManager();

    /**
     * Cleared once the answer is correct, so later taps on close, backspace, keys or "Jawab" do
     * nothing; the help button does not check it.
     */
    private boolean inputEnabled=true;

    private String answer;
    private AnswerBoard answerBoard;
    private Label feedbackLabel;



    public QuizPane(String answer){
        Gdx.app.log("QuizPane", "answer = " + answer);
        setTransform(false);
        setSize(450,500);

        this.answer=answer;

        // The baloon background
        Image image= new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon"), 14, 14, 18, 18));
        image.setSize(getWidth(), getHeight());
        addActor(image);

        // Answer board
        answerBoard = new AnswerBoard(answer);
        addActor(answerBoard);
        answerBoard.setX(24);
        answerBoard.setY(getHeight()-24,Align.top);
        // For long word, allow more hints
        if (answerBoard.countFilled()==0) {
            if (answer.length() >= 5) answerBoard.revealHint();
            if (answer.length() >= 9) answerBoard.revealHint();
            if (answer.length() >= 13) answerBoard.revealHint();
        }

        // Feedback Label
        feedbackLabel= UiUtils.createLabel("Salah", Fonts.buttonFont, Color.RED);
        addActor(feedbackLabel);
        feedbackLabel.setX(40);
        feedbackLabel.setY(answerBoard.getY()-8, Align.top);
        // Starts fully transparent; checkAnswer makes it visible on a wrong answer.
        feedbackLabel.getColor().a=0;

        // Close button
        Button button = ButtonFactory.createImageButton( "close_btn");
        addActor(button);
        button.setX(getWidth(),Align.right);
        // Anchoring its top at height + 24 puts the close button partly above the dialog's top
        // edge.
        button.setY(getHeight()+24,Align.top);
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!inputEnabled) return;
                SoundManager.getInstance().play("click");
                notifyIndex(1);
            }
        });

        // Key board
        Group row1=buildKeyRow("ZXCVBNM");
        addActor(row1);
        row1.setX(getWidth()/2,Align.center);
        // Rows stack upward 54 apart from y=72: the ZXCV row at 72, ASDF at 126 and QWERTY at 180,
        // each centred on the pane.
        row1.setY(72);

        Group row2=buildKeyRow("ASDFGHJKL");
        addActor(row2);
        row2.setX(getWidth()/2,Align.center);
        row2.setY(row1.getY()+54);

        Group row3=buildKeyRow("QWERTYUIOP");
        addActor(row3);
        row3.setX(getWidth()/2,Align.center);
        row3.setY(row2.getY()+54);

        // Backspace button
        Button back= ButtonFactory.createImageButton("kb_back");
        addActor(back);
        // Backspace sits 10 to the right of the bottom row, at the same height.
        back.setX(row1.getRight()+10);
        back.setY(row1.getY());
        back.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!inputEnabled) return;
                SoundManager.getInstance().play("click");
                answerBoard.backspace();
            }
        });

        // Done! button
        Button ok= ButtonFactory.createLabelButton(UiUtils.createLabel("Jawab", Fonts.bodyFont, Color.WHITE), "round_rect4", 9, 164, 44);
        addActor(ok);
        ok.setX(getWidth()/2, Align.center);
        ok.setY(12);
        ok.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!inputEnabled) return;

                checkAnswer();
            }
        });
    }

    /**
     * Adds a "Help" button. Clicking it removes the button, restarts hintDelay (1 s when music is
     * enabled, otherwise 30 s) and leaves a callback with GameController that reveals a letter
     * when run.
     */
    private void showHelpButton() {
        // Show help button
        hintButton=ButtonFactory.createVideoButton("Help");
        addActor(hintButton);
        hintButton.setX(getWidth()/2, Align.center);
        hintButton.setY(270);
        hintButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // offer hint
                hintDelay=30;
                if (GameSettings.musicEnabled) hintDelay=1;
                hintButton.remove();
                hintButton=null;



                GameController.setPendingCallback(new GameController.Callback() {
                    @Override
                    public void onComplete() {
                        // The callback may run after the pane has left the stage, in which case it
                        // does nothing.
                        if ( getStage()==null) return;
                        answerBoard.revealHint();
                    }
                });
            }
        });

    }

    private void checkAnswer() {
        // getAnswer stops at the first blank slot, so only a fully filled board can match.
        if (answerBoard.getAnswer().equals(answer)) {
            inputEnabled=false;
            // Correct
            notifyIndex(2); // let others know
            SoundManager.getInstance().play("new");
            // Erases the saved hint string, so the next AnswerBoard starts with no restored
            // letters.
            GamePrefs.getInstance().setQzzzzpp("");
        } else {
            // Wrong answer, play tone and show feedback
            SoundManager.getInstance().play("tone1");

            // Shake the answer board if it is currently not moving
            if (answerBoard.getActions().size==0) {
                // Shakes only when no action is running, so repeated wrong answers don't stack
                // offsets: 20 px right in 0.1 s, then back 20 px with elastic easing.
                MoveByAction a1 = Actions.moveBy(20, 0, 0.1f, Interpolation.circleIn);
                MoveByAction a2 = Actions.moveBy(-20, 0, 0.4f, Interpolation.elasticOut);
                SequenceAction all = Actions.sequence(a1, a2);
                answerBoard.addAction(all);
            }

            // Show feedback label if it is not yet shown
            if (feedbackLabel.getActions().size==0) {
                // The label turns opaque now, and delayTimer starts a 0.9 s fade two seconds
                // later; the waiting itself is not an action on the label.
                feedbackLabel.getColor().a=1;
                delayTimer.addOneShot(2, new Runnable() {
                    @Override
                    public void run() {
                        fadeFeedback();
                    }
                });
            }
        }
    }

    private Group buildKeyRow(String letters) {
        // Build one row of keys
        Group keyRow=new Group();
        keyRow.setTransform(false);

        float x=0;
        float labelX=0;
        float keyWidth = 0;
        float keyHeight = 0;
        float rowWidth = 0;

        // First layer is the key, second layer is the letter
        for (int i=0; i<letters.length(); i++){
            final Button key= ButtonFactory.createImageButton( "kb");
            keyRow.addActor(key);
            key.setX(x);
            // Each key is named after its letter, and its click listener types that name.
            key.setName(String.valueOf(letters.charAt(i)));
            rowWidth=key.getRight();

            // Keys are spaced by their width plus 6.2, and rowWidth ends up as the last key's
            // right edge.
            x+=key.getWidth()+6.2f;

            if (keyWidth==0) {
                keyWidth = key.getWidth();
                keyHeight = key.getHeight();
            }

            key.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    typeLetter(key.getName());
                }
            });
        }
        // Letters are added after all the keys so they draw on top; each is centred using the
        // first key's size and stepped by that width plus 6.2.
        for (int i=0; i<letters.length(); i++) {
            Label text = UiUtils.createLabel(String.valueOf(letters.charAt(i)), Fonts.buttonFont, Color.WHITE);
            keyRow.addActor(text);
            text.setX(keyWidth/2+labelX,Align.center);
            text.setY(keyHeight/2-3,Align.center);
            labelX+=keyWidth+6.2f;
        }
        keyRow.setWidth(rowWidth);
        return keyRow;
    }


    private void fadeFeedback() {
        AlphaAction fade=Actions.fadeOut(0.9f);
        feedbackLabel.addAction(fade);
    }

    /**
     * Guards the keyboard, whose listeners call this without checking inputEnabled themselves.
     */
    private void typeLetter(String s) {
        if (!inputEnabled) return;
        answerBoard.typeLetter(s);

        SoundManager.getInstance().play("click");
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        delayTimer.update(delta);

        // hintDelay starts at 0, so the check runs on the first frame; the value then stays
        // negative until the help button sets it again. The button appears only when more than two
        // letters are unrevealed, no button is shown and a rewarded ad is ready.
        if (hintDelay>=0) {
            hintDelay -= delta;
            if (hintDelay<=0) {

                // check when more than 2 letters left
                if (answer.length() - answerBoard.countFilled() > 2) {
                    // Show it when it is not shown yet
                    if (hintButton == null) {
                        if (GameSettings.rewardedAdReady) {
                            showHelpButton();
                        }
                    }
                }
            }
        }
    }

}
