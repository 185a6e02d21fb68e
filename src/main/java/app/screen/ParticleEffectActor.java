/*
 * Wraps a ParticleEffect in a scene2d Actor so that the effect follows the actor's position and
 * the actor can be pooled. The effect starts when the actor gets a parent. It advances in act only
 * after it has been drawn once, so time before the first draw is not simulated. reset clears that
 * flag for reuse.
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

public class ParticleEffectActor extends Actor implements Pool.Poolable, Disposable {
    private final ParticleEffect effect;
    private boolean drawn;

    public ParticleEffectActor (String filePath, TextureAtlas atlas) {
        effect = new ParticleEffect();
        effect.load(Gdx.files.internal(filePath), atlas);
    }

    public ParticleEffectActor (ParticleEffect particleEffect) {
        // Copies the given effect, so several actors can be built from one template.
        effect = new ParticleEffect(particleEffect);
    }

    public void act (float delta) {
        if (drawn) effect.update(delta);
        super.act(delta);
    }

    public void dispose () {
        effect.dispose();
    }

    public void draw (Batch batch, float parentAlpha) {
        effect.setPosition(getX(), getY());
        // This writes to the batch's own color object, so the alpha carries over to later draws on
        // the same batch.
        batch.getColor().a = parentAlpha;
        effect.draw(batch);
        
        drawn = true;
    }

    public ParticleEffect getEffect () {
        return effect;
    }

    protected void positionChanged () {
        effect.setPosition(getX(), getY());
    }

    public void reset () {
        drawn = false;
        effect.reset();
    }

    /**
     * Only the first emitter is switched; stop does the same in reverse.
     */
    public void resume () {
        effect.getEmitters().get(0).setContinuous(true);
    }

    protected void setParent (Group parent) {
        super.setParent(parent);
        if (parent != null) effect.start();
    }

    /**
     * Centres each emitter's high angle range on rotation and keeps its width. For example, a
     * range of 80 to 100 has a half-width of 10, so rotation 45 gives a high range of 55 to 35 and
     * a low of 45.
     */
    public void setRotation (float rotation) {
        Array<ParticleEmitter> emitters = getEffect().getEmitters();
        for (int i = 0, n = emitters.size; i < n; i++) {
            ParticleEmitter.ScaledNumericValue angleValue = emitters.get(i).getAngle();
            float halfRange = (angleValue.getHighMax() - angleValue.getHighMin()) / 2;
            angleValue.setHigh(rotation + halfRange, rotation - halfRange);
            angleValue.setLow(rotation);
        }
    }

    public void stop () {
        effect.getEmitters().get(0).setContinuous(false);
    }
}
