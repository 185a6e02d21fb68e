/*
 * Base for the hontu enemies that switches between a still body image and a Spine animation.
 * hide() shows the image and hides the animation, and beginStalk() does the reverse and sets the
 * animation time scale back to 1. The stage texture is loaded by the first constructed instance
 * and shared by all of them, and subclasses cut their body images from it with cropRegion.
 */
package game.enemy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

abstract public class HontuBase extends BaseEnemy {
    protected float collisionHeight;
    protected float hitDelay;
    protected Image bodyImage;
    /**
     * Static, so later instances skip the load because the field is already non-null.
     */
    public static Texture atlasTexture;

    private String hontuNames[] = {"hontu1", "hontu2", "hontu3", "hontu4"};

    public HontuBase(SpawnData data) {
        super(data);
        if (atlasTexture == null) {
            atlasTexture = new Texture(Gdx.files.internal("tiled/tile_stage_6.png"));
        }
        collisionHeight = 128;
        hitDelay = 0.5f;
        // A flipped spawn faces left through a negative x scale, and subclasses read the sign of
        // getScaleX() as the facing direction.
        if (data.flipped) {
            setScaleX(-1);
        }
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        getColor().a = 1.0f;
        animation.setVisible(true);
        if (bodyImage != null) {
            bodyImage.setVisible(false);
        }
        animation.getAnimationState().setTimeScale(1);
    }

    protected TextureRegion cropRegion(int x, int y, int w, int h) {
        return new TextureRegion(atlasTexture, x, y, w, h);
    }

    protected void maybeSpeak() {
        // Speaks on about 70% of calls, and random(0, length - 1) is inclusive, so any of the four
        // names can play.
        if (MathUtils.randomBoolean(0.7f)) {
            int next = MathUtils.random(0, hontuNames.length - 1);
            playSound(hontuNames[next]);
        }
    }

    @Override
    protected void hide() {
        super.hide();
        if (animation != null) {
            animation.setVisible(false);
        }
        if (bodyImage != null) {
            getColor().a = 1.0f;
            bodyImage.setVisible(true);
        }
    }
}
