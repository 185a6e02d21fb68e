/*
 * A floating boat made of a bobbing hull group, which holds the boat image, sail sprite and a
 * Spine fisher, plus a water image that does not bob. update advances a bobbing angle, moves the
 * hull around its starting y and steps the sway tween manager. Levels drive the fisher's animation
 * through startFishing, showSleepy, fallAsleep and snore. flapSail plays sail frames and applies a
 * positive x force, which is what moves the boat rightward across the view.
 */
package game.level2;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.SoundManager;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;
import app.screen.TweenManager;
import app.spine.SpineActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Boat extends GameActor
{
	private TweenManager sway = new TweenManager();
	private Animation sail;
	private Group hull;
	private float baseY;
	private Image boatImage;
	private Image waterImage;
	private SpineActor fisher;
	private float angle;
	
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		// bob the hull up and down
		angle += 100 * delta;
		// The sine repeats every 360 degrees, so subtracting 360 keeps the value small without any
		// jump in position.
		if (angle > 360)
			angle -= 360;
		float y = baseY + MathUtils.sin(angle * MathUtils.degRad) * 5;
		hull.setY(y);
		
		sway.update(delta);
	}
	
	
	public void flapSail()
	{
		sail.playFrames(new int[] {1, 2, 2}, true);
		applyForceX(100);
	}
	
	
	public void startFishing()
	{
		fisher.setAnimation("fishing", true, 1);
	}
	
	
	public void fallAsleep()
	{
		// sleep plays once, and its completion listener switches to looping snoring.
		fisher.setAnimationWithListener("sleep", false, 1, new SpineActor.CompleteListener()
		{
			@Override
			public void onComplete()
			{
				fisher.setAnimation("snoring", true, 1);
			}
		});
	}
	
	
	public void snore()
	{
		fisher.setAnimation("snoring", true, 1);
	}
	
	
	public void showSleepy()
	{
		fisher.setAnimation("sleepy", true, 1);
	}
	
	
	
	
	public Boat()
	{
		setTransform(true);
		setGravityEnabled(false);
		// It floats on the water line, so the ground below does not stop it sliding along.
		setBoardCollisions(false);
		setMass(0);
		
		mass = 300;
		
		sail = new Animation(ImageFactory.image("images/sail.png"), 130, 100);
		Actor sailActor = new SpriteActor(sail);
		addActor(sailActor);
		sailActor.setX(34);
		sailActor.setY(83);
		
		hull = new Group();
		hull.setTransform(true);
		// In scene2d, adding an actor to a new group removes it from its old parent, so the sail
		// moves from the boat into the hull and bobs with it.
		hull.addActor(sailActor);
		boatImage = ImageFactory.image("images/boat.png");
		hull.addActor(boatImage);
		addActor(hull);
		
		boatImage.setX(-boatImage.getWidth() / 2 - 20);
		boatImage.setY(- getHeight() / 2);
		
		// This is captured after the hull is placed, so the bob oscillates around the hull's
		// initial y.
		baseY = hull.getY();
		
		
		waterImage = ImageFactory.image("images/boat_water.png");
		addActor(waterImage);
		// The water is placed relative to the boat image so they line up; it is a direct child of
		// the boat and does not bob.
		waterImage.setY(boatImage.getY() - 9);
		waterImage.setX(boatImage.getX() - 5 + 30);
		
		sail.setFrameDuration(4);
		sail.setFrame(0);
		
		
		fisher = new SpineActor(AssetFiles.resolveFile("atlas/level.atlas"), AssetFiles.resolveFile("anim/hero.skel"));
		fisher.getSkeleton().setSkin("normal");
		// Clears the cape attachment so the fisher is drawn without it.
		fisher.getSkeleton().setAttachment("cape", null);
		
		hull.addActor(fisher);
		fisher.setY(30);
		fisher.setX(-35);
		// A negative x scale mirrors the fisher to face the other way.
		fisher.setScaleX(-1);
		
		// The Spine events "snore1" and "snore2" from the skeleton's animations trigger the
		// matching snoring sound files.
		fisher.setEventListener(new SpineActor.NameCallback()
		{
			@Override
			public void onEvent(String name)
			{
				if (name.equals("snore1"))
				{
					SoundManager.getInstance().getParent().load("snoring1.ogg");
				} else if (name.equals("snore2"))
				{
					SoundManager.getInstance().getParent().load("snoring2.ogg");
				}
			}
		});
		
		
		// Each boat starts out fishing; levels switch the animation afterwards.
		startFishing();
	}
}
