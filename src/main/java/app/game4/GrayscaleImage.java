/*
 * An Image that can draw its region in grayscale by setting its own shader on the batch only for
 * its own draw call. All instances share one ShaderProgram, which is rebuilt when Gdx.app differs
 * from the app it was built for. The fragment shader averages red, green and blue equally and
 * keeps the texture alpha. For example, (0.9, 0.3, 0.0) becomes 0.4 gray. The vertex colour is not
 * used, so the actor's tint and fade do not apply in grayscale mode.
 */
package app.game4;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GrayscaleImage extends Image {
    private static String vertexShaderSource;
    private static String fragmentShaderSource;
    private boolean grayscale;
    private ShaderProgram shader;
    private static ShaderProgram sharedShader;
    // The app the shared shader was built for; a new app (Android activity) has a new GL context.
    private static Application sharedShaderApp;

    static {
        vertexShaderSource = "\nattribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n\nuniform mat4 u_projTrans;\n\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n\nvoid main() {\n    v_color = a_color;\n    v_texCoords = a_texCoord0;\n    gl_Position = u_projTrans * a_position;\n}\n\n";
        fragmentShaderSource = "\n#ifdef GL_ES\n#define LOWP\n    precision mediump float;\n#else\n    #define LOWP\n#endif\n\nvarying LOWP vec4 v_color;\nvarying vec2 v_texCoords;\n\nuniform sampler2D u_texture;\n\n\nvoid main()\n{\n    vec4 color = texture2D(u_texture, v_texCoords).rgba;\n    float gray = (color.r + color.g + color.b) / 3.0;\n    vec3 grayscale = vec3(gray);\n\n    gl_FragColor = vec4(grayscale, color.a);\n}\n\n";
    }

    public GrayscaleImage(TextureAtlas.AtlasRegion atlasRegion) {
        super(atlasRegion);
        init();
    }

    private void init() {
        // All instances share one shader program, built on first use.
        if (sharedShader == null || sharedShaderApp != Gdx.app) {
            sharedShader = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
            sharedShaderApp = Gdx.app;
        }
        shader = sharedShader;
    }

    public void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
    }

    public void draw(Batch batch, float parentAlpha) {
        if (grayscale) {
            batch.setShader(shader);
            super.draw(batch, parentAlpha);
            // Setting null restores the batch's default shader, so the actors drawn after this one
            // are not grayed.
            batch.setShader((ShaderProgram) null);
            return;
        }

        super.draw(batch, parentAlpha);
    }
}
