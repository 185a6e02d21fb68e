/*
 * Wraps a libGDX ParticleEffect in a scene2d actor. The effect starts when the actor is added to a
 * parent and follows the actor's position. It advances by the frame delta inside draw rather than
 * act, so it runs only while it is drawn.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

/**
 * Scene2D actor that is capable of drawing a particle effect.
 *
 */
public class ParticleActor extends Actor implements Pool.Poolable, Disposable {
    private final ParticleEffect effect;

    public ParticleActor(ParticleEffect source) {
        // Copies the source effect, so several actors can share one template without sharing
        // state.
        this.effect = new ParticleEffect(source);
    }

    public ParticleActor(String s, TextureAtlas textureAtlas) {
	    effect = new ParticleEffect();
        // The effect file is read from internal storage, with its images taken from the atlas.
        effect.load(Gdx.files.internal(s), textureAtlas);
	}

	@Override
    public void dispose() {
        effect.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.setPosition(getX(), getY());
        batch.getColor().a = parentAlpha;
        effect.update(Gdx.graphics.getDeltaTime());
        effect.draw(batch);
    }

    public ParticleEffect getEffect() {
        return effect;
    }

    @Override
    public void reset() {
        effect.reset();
    }
    
    @Override
    protected void setParent(Group parent) {
    	super.setParent(parent);
    	// Removal from a parent passes null, so only adding the actor starts the effect.
    	if(parent != null){
    		effect.start();
    	}
    }

	/**
	 * Only the first emitter stops looping; it finishes its current particles instead of being cut
	 * off.
	 */
	public void stop() {
		((ParticleEmitter)effect.getEmitters().get(0)).setContinuous(false);
	}
	
	/**
	 * Aims every emitter at deg and keeps each one's spread. A high range of 80 to 100 gives w=10,
	 * so deg 45 becomes 55 to 35.
	 */
	public void setRotation(float deg) {
        Array<ParticleEmitter> emitters = getEffect().getEmitters();
        for (int i = 0; i < emitters.size; i++) {
            ParticleEmitter emitter = emitters.get(i);
            ParticleEmitter.ScaledNumericValue value = emitter.getAngle();
            float w = (value.getHighMax() - value.getHighMin()) / 2.0f;
            value.setHigh(deg + w, deg - w);
            value.setLow(deg);
        }
    }
}
