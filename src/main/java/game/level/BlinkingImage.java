/*
 * An image that dips to alpha 0.3 for 0.1 s and then returns to its full alpha until the next dip.
 * The constructor uses the interval argument for three things at once: the full alpha, the scale
 * and the blink period.
 */
package game.level;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BlinkingImage extends Image {

	private float blinkTimer;
	private float dimTimer;
	private float maxAlpha;
	private float blinkInterval;
	
	
	public BlinkingImage(TextureAtlas.AtlasRegion region, float interval) {
		super(region);
		maxAlpha = interval;
		getColor().a = interval;
		setScale(interval);
		blinkInterval = interval;
		// The first dip comes after a random 0 to interval seconds.
		blinkTimer = MathUtils.random(0, interval);
	}
	
	@Override
	public void act(float dt){
		// Two phases run one after the other. While blinkTimer is positive it counts down to the
		// dip, and while dimTimer is positive it counts down to the restore, which rearms
		// blinkTimer.
		if (blinkTimer > 0){
			blinkTimer -= dt;
			if (blinkTimer < 0){
				getColor().a = 0.3f;
				dimTimer = 0.1f;
			}
		}else if (dimTimer > 0){
			dimTimer -= dt;
			if (dimTimer < 0){
				blinkTimer = blinkInterval;
				getColor().a = maxAlpha;
			}
		}
		
		super.act(dt);
	}
}
