/*
 * Static holders for two texture atlases; RopeChain and SkullEnemy read levelAtlas from here.
 */
package app.game4;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public abstract class Atlases {
    public static TextureAtlas levelAtlas;
    public static TextureAtlas guiAtlas;
}
