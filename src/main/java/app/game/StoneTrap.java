/*
 * A falling stone that starts invisible, static, gravity-free and non-collidable. trigger() sets a
 * flag, and update then counts down the activation delay. When the delay runs out, the stone fires
 * an activate event, puts its smoke effect in the world, and becomes visible, dynamic and
 * collidable. Any later collision breaks it: it plays a sound if on screen, fires a break event
 * and destroys itself. Removal asks the smoke to stop after one second. The smoke is moved to the
 * stone's position on every update.
 */
package app.game;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.game4.Atlases;
import app.game4.SoundManager;

import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import game.level.EffectWrapper;
import game.level.ParticleCache;

/**
 * Burning stone that falls once triggered and breaks on impact.
 */

public class StoneTrap extends GameActor {

    public static final int BREAK_EVENT_ID = IdGenerator.nextId();
    public static final int ACTIVATE_EVENT_ID = IdGenerator.nextId();
    private boolean triggered;
    /**
     * Four ember actors, each with a random style from 1 to 3 and a random rotation. This class
     * builds them but never adds them to a stage; it only hands them out through getEmbers.
     */
    private Array emberParticles = new Array();
    private int stoneType;
    private float activationDelay;
    private EffectWrapper smokeEmitter;

    public StoneTrap(int type, float activationDelay) {
        this.stoneType = type;
        this.activationDelay = activationDelay;
        setSize(40, 40);
        setVisible(false);
        setGravityScale(0);
        setCollidable(false);
        setDynamic(false);
        setFadeDuration(0.3f);

        ParticleEffectActor smoke = ParticleCache.getInstance().createEffectActor("particle/ember_smoke");
        smokeEmitter = new EffectWrapper(smoke);
        Actor stoneWall = ImageFactory.atlasImage(Atlases.levelAtlas, "ember");
        addActor(stoneWall);
        stoneWall.setOrigin(stoneWall.getWidth() / 2, stoneWall.getHeight() / 2);
        stoneWall.setX(-stoneWall.getWidth() / 2);
        stoneWall.setY(-stoneWall.getHeight() / 2);
        stoneWall.setRotation(MathUtils.random(0, 360));

        // generate particles.
        for (int i = 4; i > 0; i--) {
            GameActor ga = new GameActor();
            ga.setCollidable(false);
            int style = MathUtils.random(1, 3);
            Actor a = ImageFactory.atlasImage(Atlases.levelAtlas, "ember_d" + style);
            a.setOrigin(a.getWidth() / 2, a.getHeight() / 2);
            a.setX(-a.getWidth() / 2);
            a.setY(-a.getHeight() / 2);
            a.setRotation(MathUtils.random(0, 360));
            ga.addActor(a);
            emberParticles.add(ga);
        }
    }

    private void activate() {
        fireEvent(ACTIVATE_EVENT_ID);
        getWorld().addActor(smokeEmitter);
        setGravityScale(1);
        setDynamic(true);
        setCollidable(true);
        setVisible(true);
    }

    public void trigger() {
        triggered = true;
    }

    public Array getEmbers() {
        return emberParticles;
    }

    public int getStoneType() {
        return stoneType;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void breakStone() {

        if (isOnScreen()) {
            SoundManager.getInstance().play("stone_break");
        }
        fireEvent(BREAK_EVENT_ID);
        destroy();
    }

    @Override
    public void onCollision(Array triggers) {
        super.onCollision(triggers);
        // The stone breaks on any collision; onCollision does not check what was hit.
        breakStone();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // The smoke is asked to stop after one second once the stone leaves the stage.
        smokeEmitter.stopAfter(1f);
    }

    @Override
    public void update(float time) {
        super.update(time);

        if (triggered) {
            // The countdown runs only while the delay is not negative, so activate fires once. For
            // example, a delay of 0.5 with 0.2-second frames reaches -0.1 on the third update. A
            // delay that is already below zero at construction never activates.
            if (activationDelay >= 0) {
                activationDelay -= time;
                if (activationDelay < 0) {
                    activate();
                }
            }
        }
        // The smoke follows the stone every frame, even before it has been added to the world.
        smokeEmitter.setPosition(getX(), getY());
    }
}
