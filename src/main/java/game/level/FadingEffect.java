/*
 * An EffectWrapper subtype that adds no behaviour of its own.
 */
package game.level;

import app.screen.ParticleEffectActor;

public class FadingEffect extends EffectWrapper {

    public FadingEffect(ParticleEffectActor effect) {
        super(effect);
    }
}
