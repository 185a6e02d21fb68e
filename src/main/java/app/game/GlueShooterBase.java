/*
 * Sets up the shared body and sprite for the glue shooter. The body is 40x45, and the animation is
 * cut from the glue_clip region into 80x45 frames. A child sprite shows it 10 units lower,
 * starting on frame 0. Subclasses drive animator and flip animationActor.
 */
package app.game;

import app.collision.GameActor;

import app.game4.Atlases;

import app.screen.Animation;
import app.screen.SpriteActor;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

//Base of the glue shooting enemy: body size and clip animation
public class GlueShooterBase extends GameActor {
    protected Animation animator;
    protected SpriteActor animationActor;

    public GlueShooterBase() {
        setBodySize(40F, 45F);
        TextureAtlas.AtlasRegion clip = Atlases.levelAtlas.findRegion("glue_clip");
        animator = new Animation(clip, 80, 45);
        animator.setFrameDuration(12);
        animationActor = new SpriteActor(animator);
        addActor(animationActor);
        animationActor.setY(-10F);
        animator.setFrame(0);
        setOriginX(0.5F);
    }

}
