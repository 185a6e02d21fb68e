/*
 * A door that keeps a list of password strings and a lock flag. While locked, its button uses a
 * password graphic and a click fires a locked event instead of the door's own action. Refresh
 * builds a clipped lock panel of two images over the door, so open and close need refresh to have
 * run first. open slides both panels back to their resting spots over 2 s and locks. close slides
 * them 100 units down over 2 s and unlocks.
 */
package game.level;

import app.events.ClipGroup;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.ButtonFactory;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;

public class PasswordGate extends Door {
	public static final int LOCKED_ANIM=IdGenerator.nextId();
	private ClipGroup lockPanel;
	private Image leftPanel,rightPanel;
	private boolean locked2=true;
	private Array passwords=new Array();
	public PasswordGate(float x,float y,String target,int map) {
		super(x,y,target,map);
	}
	@Override
	protected ImageButton createButton() {
		if(locked2)
			return ButtonFactory.createImageButton("door_pwd_btn");
		return super.createButton();
	}
	@Override
	protected void onButtonClicked() {
		// The flag is read on each click, so a change takes effect without touching the listener.
		if(locked2) {
			fireEvent(LOCKED_ANIM);
		}
		else {
			super.onButtonClicked();
		}
	}
	@Override
	public void refresh() {
		super.refresh();
		// The clip group takes the stage camera, so refresh needs the door to be on a stage.
		lockPanel=new ClipGroup(getStage().getCamera(),120,80);
		addActor(lockPanel);
		lockPanel.setX(-getWidth()/2);
		lockPanel.setY(-getHeight()/2);
		
		leftPanel=ImageFactory.atlasImage(Atlases.levelAtlas,"pwd_door");
		lockPanel.addActor(leftPanel);
		leftPanel.setY(-5);
		
		rightPanel=ImageFactory.atlasImage(Atlases.levelAtlas,"pwd_door_input");
		lockPanel.addActor(rightPanel);
		rightPanel.setX(41);
		rightPanel.setY(20);
	}
	public void addPassword(String pwd) {
		passwords.add(pwd);
	}
	public Array getPasswords() {
		return passwords;
	}
	public void open() {
		leftPanel.clearActions();
		rightPanel.clearActions();
		// Restores the resting y values of -5 and 20 set in refresh, undoing a close slide.
		leftPanel.addAction(Actions.moveTo(leftPanel.getX(),-5, 2));
		rightPanel.addAction(Actions.moveTo(rightPanel.getX(),20, 2));
		SoundManager.getInstance().play("gate_close");
		setLocked2(true);
	}
	public void close() {
		leftPanel.clearActions();
		rightPanel.clearActions();
		// moveBy is relative to the current spot, so two closes in a row slide the panels 200
		// down.
		leftPanel.addAction(Actions.moveBy(0,-100, 2));
		rightPanel.addAction(Actions.moveBy(0,-100, 2));
		SoundManager.getInstance().play("gate_close");
		setLocked2(false);
	}
	public void removePassword(String pwd) {
		// With identity false, values are compared by equals, so the first matching string is
		// removed.
		passwords.removeValue(pwd, false);
	}
	public void setLocked2(boolean locked2) {
		this.locked2 = locked2;
		// createButton reads locked2, so setupButton, called only once a button exists, can switch
		// the graphic.
		if(button!=null)
			setupButton();
	}
}
