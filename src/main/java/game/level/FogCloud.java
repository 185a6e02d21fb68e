/*
 * A plain scene2d group that holds three fog images centred on its origin and shows one of them at
 * a time. randomizeFog runs from the constructor and can be called again to reuse the cloud. It
 * picks the visible image, its scale, a drift speed and an alpha, and stores the chosen image's
 * scaled size in visibleWidth and visibleHeight. Nothing here moves the cloud; driftSpeed is only
 * stored.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FogCloud extends Group
{
	public float driftSpeed;
	public float visibleWidth;
	public float visibleHeight;
	
	private final Image[] fogImages;
	
	public FogCloud()
	{
		setTransform(false);
		
		fogImages = new Image[] {
			ImageFactory.atlasImage(Atlases.levelAtlas, "fog1"),
			ImageFactory.atlasImage(Atlases.levelAtlas, "fog2"),
			ImageFactory.atlasImage(Atlases.levelAtlas, "fog3")
		};
		
		for (Image fogImage : fogImages)
		{
			addActor(fogImage);
			fogImage.setX(-fogImage.getWidth() / 2);
			fogImage.setY(-fogImage.getHeight() / 2);
			fogImage.setOrigin(fogImage.getWidth() / 2, fogImage.getHeight() / 2);
		}
		
		randomizeFog();
	}
	
	public void randomizeFog()
	{
		// The bounds of MathUtils.random(int, int) are inclusive, so any of the three indices can
		// be picked.
		int chosenFog = MathUtils.random(0, fogImages.length-1);
		for (int i=0; i < fogImages.length; i++)
		{
			Image fogImage = fogImages[i];
			if (i == chosenFog)
			{
				fogImage.setVisible(true);
				float scale = MathUtils.random(1.5f, 2f);
				fogImage.setScale(scale);
				// This is the scaled size: a 200 px wide image at scale 1.75 gives a visibleWidth
				// of 350.
				visibleWidth = fogImage.getWidth() * scale;
				visibleHeight = fogImage.getHeight() * scale;
			}
			else
			{
				fogImage.setVisible(false);
			}
		}
		
		driftSpeed = MathUtils.random(200, 500);
		// The alpha is set on the group colour, so it applies to whichever child is visible.
		getColor().a = MathUtils.random(0.2f, 0.4f);
	}
}
