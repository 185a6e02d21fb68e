package app.scenery;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.screen.ImageFactory;

/**
 * Group of randomly scattered stars.
 * Each digit of the string is the number of stars to add using the star image of that position.
 * A "0" digit adds no stars of that image.
 */
public class Constellation extends Group {

	private Array points = new Array();
	
	/**
	 * str must hold only digits, and any past the fourth must be 0, since only four star images
	 * exist; e.g. "3201" adds three const1, two const2 and one const4 star.
	 */
	public Constellation(float width, float height, String str, Color color) {
		setTransform(false);
		setSize(width, height);
		
		for(int i = 0; i < str.length(); i ++) {
			int count = Integer.parseInt(String.valueOf(str.charAt(i)));
			for(int j = 0; j < count; j ++) {
				Actor img = null;
				if(i == 0) {
					img = ImageFactory.image("images/const1.png");
				} else if(i == 1) {
					img = ImageFactory.image("images/const2.png");
				} else if(i == 2) {
					img = ImageFactory.image("images/const3.png");
				} else if(i == 3) {
					img = ImageFactory.image("images/const4.png");
				}

				img.setColor(color);

				// scale per star, could also tint red,yellow,etc..
				float scale = MathUtils.random(1f, 1.5f);
				img.setSize(img.getWidth()*scale, img.getHeight()*scale);
				img.setOrigin(img.getWidth()/2, img.getHeight()/2);
				img.setScale(scale);
				
				img.getColor().a = MathUtils.random(0.3f, 0.7f);
				
				img.setRotation(MathUtils.random(0, 360));
				
				addActor(img);

				// random position, try many times to avoid being on top of another point
				float x = MathUtils.random(0, getWidth()-img.getWidth());
				float y = MathUtils.random(0, getHeight()-img.getHeight());
				int tests = 0;
				// At most 500 retries; after that the last random spot is kept even if it is
				// within 100 of another star.
				while(isTooClose(x, y) && ++tests <= 500) {
					x = MathUtils.random(0, getWidth()-img.getWidth());
					y = MathUtils.random(0, getHeight()-img.getHeight());
				}
				img.setX(x);
				img.setY(y);

				points.add(new Vector2(x, y));
			}
		}
	}

	private boolean isTooClose(float x, float y) {
		for(Iterator iterator = points.iterator(); iterator.hasNext();) {
			Vector2 p = (Vector2) iterator.next();
			
			// Distance is measured between stored lower-left corners, not star centres.
			if(p.dst(x, y) < 100) {
				return true;
			}
		}
		
		return false;
	}
}
