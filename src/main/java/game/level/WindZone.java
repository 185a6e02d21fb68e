/*
 * Rectangular zone that pushes any actor touching it along a fixed wind direction, capping the
 * result at 300 units per second. While active it replays the wind sound on a 6-second check when
 * the sound is not already playing. Activation also fills the zone with drifting fog sprites, but
 * only when the wind points straight up; those sprites rise, fade out near the top and are
 * recycled at the bottom.
 */
package game.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import app.collision.GameActor;
import app.game4.SoundManager;
import app.screen.ImageFactory;

public class WindZone extends GameActor {

    private float soundTimer;

    /**
     * Speed limit for pushed actors; windDirection is scaled to this length, so comparing squared
     * lengths against it tests against 300.
     */
    private final float maxSpeed = 300;
    /**
     * Acceleration along the wind in units per second squared, applied per contact frame.
     */
    private final float pushSpeed = 1900;
    private final Vector2 windDirection = new Vector2();
    private final Array<Image> fogSprites = new Array<Image>();
    /**
     * Speeds are keyed by each image's hashCode, so the same image object always finds its own
     * entry.
     */
    private Map<Integer, Float> spriteSpeeds = new HashMap<Integer, Float>();

    private Vector2 pushVector = new Vector2();
    private Vector2 tmpVector = new Vector2();

    public WindZone(float windX, float windY, float w, float h) {
        setBodySize(w, h);
        windDirection.set(windX, windY);
        windDirection.setLength(maxSpeed);
        pushVector.set(windX, windY);
        setGravityEnabled(false);
        setVelocity(0, 0);

        SoundManager.getInstance().load("angin_po2.ogg");
    }

    private void spawnFog() {
        for (Image fog : fogSprites)
            fog.remove();
        fogSprites.clear();
        spriteSpeeds.clear();

        // One fog sprite per 120-by-120 block, rounded down: a 600-by-480 zone gets 288000 / 14400
        // = 20 sprites.
        int area = (int)(getWidth() * getHeight());
        int total = area / (120 * 120);

        String[] drawables = new String[]{"fog1", "fog2", "fog3"};

        while (total-- > 0) {
            Image fog = ImageFactory.atlasImage(app.game4.Atlases.levelAtlas, drawables[MathUtils.random(0, drawables.length - 1)]);
            fogSprites.add(fog);
            // Rotated a quarter turn, a sprite's width runs vertically and its height
            // horizontally, which is why the offsets below swap them.
            fog.setRotation(90);

            // Positions are relative to the zone's centre, ranging from minus half to plus half of
            // each dimension.
            float x = MathUtils.random(0, getWidth()) - getWidth() / 2 + fog.getHeight() / 2;
            float y = MathUtils.random(0, getHeight()) - getHeight() / 2 - fog.getWidth() / 2;
            fog.getColor().a = MathUtils.random(0.1f, 0.3f);
            spriteSpeeds.put(fog.hashCode(), MathUtils.random(600f, 1000f));
            addActor(fog);
            fog.setPosition(x, y);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The sound only plays while the zone is active, but the fog below moves on every update.
        if (isActive()) {
            soundTimer -= delta;
            if (soundTimer < 0) {
                soundTimer = 6;

                if (!SoundManager.getInstance().isPlaying("angin_po2.ogg")) {
                    SoundManager.getInstance().playWithParams("angin_po2.ogg", 0, 0.3f, false);
                }
            }
        }

        for (Image fog : fogSprites) {
            float speed = spriteSpeeds.get(fog.hashCode());
            fog.setY(fog.getY() + speed * delta);

            // The fade starts one sprite width before the top and is added only once, since a
            // running action blocks another.
            if (fog.getY() > getHeight() / 2 - fog.getWidth() && !fog.hasActions()) {
                fog.addAction(Actions.fadeOut(0.5f));
            }

            // A sprite that passes the top is moved below the bottom edge with a new random x and
            // speed. Its alpha restarts at 0 and fades in to a fresh random value over 0.3
            // seconds.
            if (fog.getY() > getHeight() / 2) {
                fog.setX(MathUtils.random(0, getWidth()) - getWidth() / 2 + fog.getHeight() / 2);
                fog.setY(-getHeight() / 2 - fog.getWidth());

                spriteSpeeds.put(fog.hashCode(), MathUtils.random(600f, 1000f));
                float alpha = MathUtils.random(0.1f, 0.3f);
                fog.clearActions();
                fog.getColor().a = 0;
                fog.addAction(Actions.alpha(alpha, 0.3f));
            }
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Old fog is cleared first inside spawnFog, so repeated activations do not stack sprites.
        if (windDirection.x == 0 && windDirection.y > 0) {
            spawnFog();
        }
    }

    @Override
    public void onContact(GameActor target) {
        // Overlapping wind zones do not push each other.
        if (target instanceof WindZone) {
            return;
        }

        // onContact gets no frame time, so the global frame delta scales the push instead.
        float delta = Gdx.graphics.getDeltaTime();

        tmpVector.set(target.getVelocity());
        pushVector.set(windDirection);
        // At 60 frames per second the push adds about 1900 / 60 ≈ 31.7 units per frame, so an
        // actor at rest reaches the 300 cap in about ten frames.
        pushVector.setLength(delta * pushSpeed);
        tmpVector.add(pushVector);
        // Clamps the resulting velocity to a length of maxSpeed (300).
        if (tmpVector.len2() > windDirection.len2()) {
            tmpVector.setLength(maxSpeed);
        }
        target.getVelocity().set(tmpVector);
    }
}
