/*
 * A gravity-free projectile that carries a fruit index and keeps flying through landing and
 * ceiling contacts. update pushes against the current x velocity with an acceleration of 500,
 * which slows the shot. onCollision clamps the y velocity into the range 100 to 300 after each
 * collision response. Overlapping a HiddenActor or a WaterSurface asks the LevelScreen for five
 * particles and destroys the bullet.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class FruitBullet extends Projectile
{
	private int fruitIndex;
	
	public FruitBullet(int fruitIndex)
	{
		this.fruitIndex = fruitIndex;
		setBodySize(40, 15);
		setTransform(true);
		stopOnLand = false;
		stopOnCeiling = false;
		
		Image fruit = ImageFactory.atlasImage(Atlases.levelAtlas, "fruit_bullet");
		fruit.setX(-fruit.getWidth() / 2 - 4);
		fruit.setY(-fruit.getHeight() / 2 + 4);
		addActor(fruit);

		gravityScale = 0;
		setMass(1);
		
		setSpreadX(2);
	}
	
	@Override
	public void update(float delta)
	{
		super.update(delta);
		
		// A velocity of exactly 0 takes the else branch and gets +500, so a stopped bullet starts
		// moving right. A moving bullet slows toward zero and can pass through it into the
		// opposite direction.
		if (getVelocityX() > 0)
		{
			setAccelX(-500);
		}
		else
		{
			setAccelX(500);
		}
	}
	
	public int getFruitIndex()
	{
		return fruitIndex;
	}
	
	@Override
	public void onCollision(Array correction)
	{
		super.onCollision(correction);
		// Clamps the y velocity after a collision: -50 becomes 100, and 450 becomes 300.
		if (getVelocityY() > 300)
		{
			setVelocityY(300);
		}
		if (getVelocityY() < 100)
		{
			setVelocityY(100);
		}
	}
	
	@Override
	public void onOverlap(GameActor other)
	{
		super.onOverlap(other);
		
		if (other instanceof HiddenActor)
		{
			// Assumes the world is a LevelScreen; the cast throws if it is any other world.
			LevelScreen screen = (LevelScreen)getWorld();
			screen.spawnParticles(5, getX(), getCenterY(), 0, 1, getZIndex() + 1, 1);
			destroy();
		}
		else if (other instanceof WaterSurface)
		{
			LevelScreen screen = (LevelScreen)getWorld();
			screen.spawnParticles(5, getX(), getCenterY(), 0, 1, getZIndex() + 1, 1);
			destroy();
		}
	}
}
