/*
 * Wandering, clickable actor that shows a sheep animation, a stage icon and a stage name for one
 * stage index. Every 3 to 5 seconds, or sooner once it comes within 50 units of its target, it
 * fires event 1 so its listener can call setTarget. Each update steers the velocity toward the
 * target, caps the speed at maxSpeed and flips the animation to face the direction of motion.
 */
package stage2;

import app.collision.BaseActor;
import app.game4.AssetFiles;
import app.game4.Fonts;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralronix.poconghunter3.GamePrefs;

public class WanderingSheep extends BaseActor {
    private final int stageIndex;

    private float wanderTimer;
    private float maxSpeed = 25;
    private float targetX;
    private float targetY;
    private SpineMeshActor animation;
    private Vector2 velocity = new Vector2();
    private Vector2 steer = new Vector2();

    public WanderingSheep(int stageIndex) {
        // With no friction, the velocity changes only through the steering below.
        setFriction(0);
        this.stageIndex = stageIndex;

        animation = new SpineMeshActor(
                AssetFiles.resolveFile("anim/sheep.atlas"),
                AssetFiles.resolveFile("anim/sheep.skel"));
        addActor(animation);
        animation.setAnimation("idle", true, 1);

        Actor icon = ImageFactory.image("images/stage" + stageIndex + "_icon.png");
        addActor(icon);
        // Centres the icon horizontally on the actor's origin, and the name label sits just below
        // it.
        icon.setX(-icon.getWidth() / 2);
        icon.setY(0);

        Actor name = UiUtils.createLabel(GamePrefs.getInstance().getStageName(stageIndex),
                Fonts.mediumFont, new Color(0xCAB78AFF));
        addActor(name);
        name.setX(-name.getWidth() / 2);
        name.setY(-name.getHeight());

        // Starts invisible, and the owning screen decides when to fade it in.
        this.getColor().a = 0;
    }

    @Override
    public void update(float dt) {
        super.update(dt);

        // wanderTimer starts at 0, so the first update fires event 1 at once and replaces the
        // initial (0, 0) target.
        wanderTimer -= dt;
        if (wanderTimer < 0) {
            wanderTimer = MathUtils.random(3f, 5f);

            fireEvent(1);
        }

        steer.x = targetX - this.getX();
        steer.y = targetY - this.getY();
        // close to the target: ask for a new one on the next update
        if (steer.len2() < 2500) wanderTimer = 0;
        // The steering step scales with frame time: at dt = 0.016 it adds 1.6 units/s toward the
        // target.
        steer.setLength(dt * 100);

        velocity.set(getVelocity());
        velocity.x += steer.x;
        velocity.y += steer.y;
        float v2 = velocity.len2();
        // Clamps the speed while keeping the direction: (30, 40) has length 50 and becomes (15,
        // 20).
        if (v2 > maxSpeed * maxSpeed) velocity.setLength(maxSpeed);
        setVelocity(velocity);

        // The ±5 dead zone keeps the current facing when the sheep is nearly still, so it doesn't
        // flicker.
        if (getVelocityX() > 5) {
            animation.setScaleX(-1);
        } else if (getVelocityX() < -5) {
            animation.setScaleX(1);
        }
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }
}
