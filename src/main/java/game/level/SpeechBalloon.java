/*
 * A group that wraps a label in a nine-patch speech balloon sized to the label plus 40 in each
 * dimension, with the label inset 20. A tail image hangs 22 units below the balloon, near the
 * right edge or, mirrored, near the left.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class SpeechBalloon extends Group {

	public SpeechBalloon(Label label){
		// Without a side given, the tail sits near the right edge.
		this (label, true);
	}
	
	public SpeechBalloon(Label label, boolean lookRight){
		
		Actor actor = new Image(new NinePatch(Atlases.guiAtlas.findRegion("dialog_baloon"), 14, 14, 18, 18));
		// For example, a label 100 by 30 gives a balloon 140 by 70.
		actor.setSize(label.getWidth() + 40, label.getHeight() + 40);
		addActor(actor);
		
		setSize(actor.getWidth(), actor.getHeight());

		Actor arrow = ImageFactory.atlasImage(Atlases.guiAtlas, "dialog_baloon_c2");
		addActor(arrow);
		
		if (lookRight){
			arrow.setX(getWidth() - 40.5f);
		}else{
			// Negative x scale mirrors the tail, and the x of 40.5 then places it the same
			// distance in from the left edge.
			arrow.setScaleX(-1);
			arrow.setX(40.5f);
		}
		arrow.setY(-22);
		// The label is added last so it is drawn above the balloon and the tail.
		addActor(label);
		label.setX(20);
		label.setY(20);
	}
}
