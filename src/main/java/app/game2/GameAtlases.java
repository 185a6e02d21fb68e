/*
 * Static holders for the shared texture atlases; both start null until assigned.
 */
package app.game2;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public abstract class GameAtlases {
	public static TextureAtlas uiAtlas;
	public static TextureAtlas mainAtlas;
}
