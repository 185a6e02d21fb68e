/*
 * A full-size intro cut run on a fixed timeline. A colour panel fades in over 0.3 s. At 1.0 s a
 * monkey image slides 300 units in from the right edge, and at 1.4 s a speech balloon with a shout
 * slides in. At 3.4 s listeners get index 1, and at 3.5 s the scene starts a 0.5 s fade-out and
 * sends index 2. The timeline advances only through act, so nothing is scheduled while the group
 * is not acting.
 */
package game.level;

import app.events.NotifyingGroup;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.screen.ImageFactory;
import app.screen.TweenManager;
import app.screen.UiUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class IntroScene extends NotifyingGroup {
	private final TweenManager timeline=new TweenManager();
	private final ColorPanel panel;
	public IntroScene(float width,float height) {
		setTransform(false);
		setSize(width, height);
		panel=new ColorPanel(width,height);
		addActor(panel);
		panel.getColor().a=0;
		panel.addAction(Actions.fadeIn(0.3f));
		final IntroScene scene=this;
		timeline.addOneShot(1.0f, new Runnable() {
			
			@Override
			public void run() {
				scene.showMonkey();
			}
		});
		timeline.addOneShot(1.4f, new Runnable() {
			
			@Override
			public void run() {
				scene.showMessage();
			}
		});
		timeline.addOneShot(3.4f, new Runnable() {
			
			@Override
			public void run() {
				scene.advance();
			}
		});
		timeline.addOneShot(3.5f, new Runnable() {
			
			@Override
			public void run() {
				scene.finish();
			}
		});
	}
	
	private void showMonkey() {
		Actor actor=ImageFactory.image("images/monkey_cs.png");
		addActor(actor);
		actor.setX(getWidth());
		actor.addAction(Actions.moveBy(-300, 0, 1.0f,Interpolation.exp5Out));
	}
	private void showMessage() {
		// Language index 1 picks the first string; any other index gets the second.
		Label text=UiUtils.createLabel((GameSettings.languageTable.getLanguageIndex()==1)?"SETOP !!":"ENOUGH !!", Fonts.captionFont, Color.BLACK);
		Actor actor=new SpeechBalloon(text);
		addActor(actor);
		// Starts 100 right of centre and slides 100 left, so it ends centred.
		actor.setX(getWidth()/2-actor.getWidth()/2+100);
		actor.setY(getHeight()/2-actor.getHeight()/2);
		actor.addAction(Actions.moveBy(-100, 0, 1.0f,Interpolation.exp5Out));
	}
	private void advance() {
		notifyIndex(1);
	}

	private void finish() {
		addAction(Actions.fadeOut(0.5f));
		// Index 2 is sent when the fade begins, not when it ends.
		notifyIndex(2);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		timeline.update(delta);
	}

}
