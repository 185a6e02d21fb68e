/*
 * Shows a keypad dialog for entering up to four digits and checking them against a list of
 * passcodes. Each key is a TextButton whose user object holds its label. onKeyPressed sends digits
 * to appendDigit, << to deleting the last digit, and GO to submit. A match sends UNLOCK_EVENT and
 * leaves input off. A miss shows two red marks, then uses the dialog's own TweenManager, advanced
 * in act, to shake the dialog, send RESET_EVENT with input back on, and hide the marks.
 */
package game.level;

import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.SoundManager;
import app.screen.TweenManager;
import app.screen.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import game.hud.Dialog;

public class PasswordDialog extends Dialog {
	public static final int UNLOCK_EVENT = IdGenerator.nextId();
	public static final int RESET_EVENT = IdGenerator.nextId();
	
	private String entered = "";
	private Image panel;
	private Label leftMark;
	private Label rightMark;
	private Label display;
	/**
	 * Turned off by submit, so keys do nothing until a failed attempt turns it back on. After a
	 * match it stays off.
	 */
	private boolean acceptingInput = true;
	
	/**
	 * A match needs an element equal to the entered string, which holds at most four digits.
	 */
	private Array passcodes;
	
	private TweenManager scheduler = new TweenManager();
	
	public PasswordDialog(Array passcodes){
		super("password", 400, 400, false);
		setTransform(false);
		this.passcodes = passcodes;
		panel = new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect5"), 8, 8, 8, 8));
		panel.setSize(175, 55);
		panel.setColor(new Color( 0x2D0F02FF ));
		// setX and setY with Align place the panel's centre and top edge at these points, not its
		// lower-left corner.
		panel.setX(getWidth()/2, Align.center);
		panel.setY(getHeight() - 73, Align.top);
		addActor(panel);
		
		leftMark = UiUtils.createLabel("X", Fonts.captionFont, Color.RED);
		addActor(leftMark);
		leftMark.setX(panel.getX() - 24, Align.right);
		leftMark.setY(panel.getY() + panel.getHeight() / 2, Align.center);
		
		rightMark = UiUtils.createLabel("X", Fonts.captionFont, Color.RED);
		addActor(rightMark);
		rightMark.setX(panel.getRight() + 24);
		rightMark.setY(leftMark.getY());
		
		leftMark.setVisible(false);
		rightMark.setVisible(false);
		
		display = UiUtils.createLabel("", Fonts.captionFont, new Color( 0xFFD93BFF ));
		addActor(display);
		
		float KEY_MIN_Y = getHeight() - 216;
		
		
		// Rows step down by 72, which is a 60 key plus a 12 gap. In a dialog 400 tall they sit at
		// y 184, 112 and 40.
		addKeyRow("1,2,3,4", getHeight() - 216);
		addKeyRow("5,6,7,8", KEY_MIN_Y - 72);
		addKeyRow("9,0,<<,GO", KEY_MIN_Y - 72f * 2f);
	}

	private void hideMarks(){
		leftMark.setVisible(false);
		rightMark.setVisible(false);
		
	}
	
	private void shakePanel(){
		playToneAnimation();
		
	}
	
	private void enableInput(){
		acceptingInput = true;
		notifyIndex(RESET_EVENT);
	}
	
	private void onKeyPressed(TextButton button){
		if(!acceptingInput) return;
		Object value = button.getUserObject();
		SoundManager.getInstance().play("click");
		
		try{
			// Only digit labels parse. << and GO throw NumberFormatException, which is how they
			// reach the branches below.
			appendDigit(Integer.parseInt((String) value ));
		}catch(NumberFormatException e){
			if(value.toString().equals("<<")){
				if(entered.length() > 0){
					entered = entered.substring(0, entered.length() - 1);
					updateDisplay();
				}
			}
			else if(value.toString().equals("GO")){
				submit();
			}
		}
	}
	private void updateDisplay(){
		display.clear();
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
		
		for(int i = 0; i < entered.length(); i++){
			builder.append(entered.charAt(i));
			// Spaces go only between digits, so 1234 shows as 1 2 3 4 with no trailing space.
			if(i < entered.length() - 1) builder.append(" ");
		}
		display.setText(builder.toString());
		// pack sizes the label to the new text, so the centring below uses its current width.
		display.pack();
		display.setX(panel.getX() + panel.getWidth()/2, Align.center);
		display.setY(panel.getY() + panel.getHeight()/2, Align.center);
	}
	
	
	private void playToneAnimation(){
		SoundManager.getInstance().play("tone1");
		
		// A shake starts only when no action is running, so rapid misses never stack moves. Each
		// shake goes 20 right, then 20 back, and ends where it began.
		if(getActions().size == 0)
			this.addAction(Actions.sequence(Actions.moveBy(20, 0, 0.1f, Interpolation.circleIn),
					Actions.moveBy(-20, 0, 0.4f, Interpolation.elasticOut)));
	}
	
	private void appendDigit(int digit){
		// Digits past the fourth are ignored.
		if(entered.length() >= 4) return;
		entered += digit;
		updateDisplay();
	}
	 
	private void submit(){
		acceptingInput = false;
		final PasswordDialog dialog = this;
		if(passcodes.contains(entered, false)){
			notifyIndex(UNLOCK_EVENT);
		}
		else{
			leftMark.setVisible(true);
			rightMark.setVisible(true);
			// Delays run on the act delta from this call: shake at 0.2, input back at 0.6, marks
			// hidden at 1. The marks therefore stay up briefly after the keys work again.
			scheduler.addOneShot(1, new Runnable(){
				public void run(){
					dialog.hideMarks();
				}
			});
			scheduler.addOneShot(0.2f, new Runnable(){
				public void run(){
					dialog.shakePanel();
				}
			});
			
			scheduler.addOneShot(0.6f, new Runnable(){
				public void run(){
					dialog.enableInput();
				}
			});
			
			
		}
		
	}
	
	private TextButton createKey(String text){
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = Fonts.bodyFont;
		style.fontColor = new Color( 0xFFD93BFF );
		NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(Atlases.guiAtlas.findRegion("round_rect5"), 8, 8, 8, 8));
		Color c1,c2;
		if(text.equals("GO")){
			c1 = new Color(0x0F4968FF);
			c2 = new Color(0x0A3145FF);
		}
		else if(text.equals("<<")){
			c1 = new Color( 0x751411FF );
			c2 = new Color( 0x500E0CFF );
		}
		else {
			c1 = new Color( 0x0F685DFF );
			c2 = new Color( 0x09423BFF );
		}
		style.up = drawable.tint(c1);
		style.down = drawable.tint(c2);
		
		final TextButton button = new TextButton(text, style);
		button.setSize(60, 60);
		// The label doubles as the key's value, which onKeyPressed reads back.
		button.setUserObject(text);
		button.addListener(new ClickListener(){
			public void clicked(InputEvent evt, float x, float y){
				onKeyPressed(button);
			}
		});
		
		return button;
	}
	
	private void addKeyRow(String layout, float baseHeight){
		String[] parts = layout.split("[,]");
		
		float partWidth = 72f;
		 
		// Four keys of 60 with three gaps of 12 give 276, so in a dialog 400 wide the row starts
		// at 62 and is centred.
		float totalWidth = 60f * parts.length + (parts.length -1) * 12f;
		float x =  getWidth()/2 - totalWidth/2;
		
		for(int i = 0; i < parts.length; i++){
			Actor button = createKey(parts[i]);
			addActor(button);
			button.setX(x);
			button.setY(baseHeight);
			
			x += partWidth;
		}
	}
	
	public String getEntered(){
		return this.entered;
	}
	
	
	public void act(float delay){
		super.act(delay);
		// The one-shots queued by submit run only while the dialog acts, since the scheduler is
		// advanced only here.
		scheduler.update(delay);
	}
}
