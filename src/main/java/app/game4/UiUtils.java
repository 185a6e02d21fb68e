/*
 * Static helpers for currency display, Spine region attachments and horizontal spacing of actors
 * or positions.
 */
package app.game4;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import com.esotericsoftware.spine.attachments.RegionAttachment;

public abstract class UiUtils {

	public static String formatCurrency(String amount) {
		// Only a leading "IDR" is replaced. "IDR15000" becomes "Rp15000", while "15000 IDR" stays
		// unchanged.
		if (amount.indexOf("IDR") == 0) {
			amount = "Rp" + amount.substring(3);
		}
		return amount;
	}

	public static RegionAttachment createImageActor(TextureRegion region, String name, float x, float y, float rotation) {
		RegionAttachment image = new RegionAttachment(name);
		image.setRegion(region);
		image.setX(x);
		image.setY(y);
		image.setRotation(rotation);
		image.setScaleX(1.0f);
		image.setScaleY(1.0f);
		image.setHeight(image.getRegion().getRegionHeight());
		image.setWidth(image.getRegion().getRegionWidth());
		// The offsets are recomputed after the region and size are set, so the attachment draws at
		// the new size and rotation.
		image.updateOffset();
		return image;
	}

	public static void distributeActors(Array actors, float left, float right) {
		float totalWidth = 0.0f;
		Iterator iterator = actors.iterator();
		while (iterator.hasNext()) {
			totalWidth += ((Actor) iterator.next()).getWidth();
		}
		// The gaps number one more than the actors, so both ends get a gap. For example, a span of
		// 0 to 400 with two 100 wide actors gives a spacing of 66.7 and x positions 66.7 and
		// 233.3. If the actors are wider than the span, the spacing goes negative and they
		// overlap.
		float spacing = ((right - left) - totalWidth) / (actors.size + 1);
		float offset = spacing;
		Iterator iterator2 = actors.iterator();
		while (iterator2.hasNext()) {
			Actor actor = (Actor) iterator2.next();
			actor.setX(left + offset);
			offset += actor.getWidth() + spacing;
		}
	}

	public static float[] randomPositions(float min, float max, int count, float jitter) {
		float[] positions = new float[count];
		// Splits the range into count equal segments and jitters each segment's centre. For
		// example, 0 to 100 with count 4 gives 12.5, 37.5, 62.5 and 87.5, each plus or minus
		// jitter and clamped to [0,100]. A count of zero returns an empty array.
		float segmentSize = (max - min) / count;
		for (int i = 0; i < count; i++) {
			float position = (i * segmentSize) + min + (segmentSize / 2.0f) + MathUtils.random(-jitter, jitter);
			if (position < min) {
				position = min;
			}
			if (position > max) {
				position = max;
			}
			positions[i] = position;
		}
		return positions;
	}
}
