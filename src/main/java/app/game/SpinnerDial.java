/*
 * A 45-wide static actor that plays a three-frame root animation once when refreshed. Its
 * collision height follows each frame while its bottom stays in place. When it touches a character
 * that can receive a hit, it knocks that character away and spawns an actor between the two.
 * stopSpinning plays the frames in reverse and destroys the dial 0.25 seconds later.
 */
package app.game;

import app.collision.ActorStage;
import app.collision.GameActor;

import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;

import game.enemy.CharacterActor;
import game.level.LevelScreen;

/**
 * Root that grows out of the ground and knocks back characters it touches.
 */

public class SpinnerDial extends GameActor {

    private Animation wheel;
    private SpriteActor wheelView;
    private boolean spinning;
    private float cooldownTimer;

    public SpinnerDial() {
        setDynamic(false);
        setGravityScale(0f);
        setSize(45, 50);

        wheel = new Animation(ImageFactory.image("images/root.png"), 50, 150);
        wheel.setFrameDuration(24);
        wheel.setFrameListener(new Animation.FrameListener() {
            @Override
            public void onFrameChanged(int frame) {
                float height;
                // Frames 0, 1 and 2 give heights of 50, 85 and 115. Any other frame falls back to
                // 50.
                switch (frame) {
                    case 0:
                    default:
                        height = 50;
                        break;
                    case 1:
                        // second frame
                        height = 85;
                        break;
                    case 2:
                        height = 115;
                        break;
                }
                
                // The bottom is read before resizing because Y is the center. For example, bottom
                // 100 and frame 2 give height 115 and y 157.5, so the root grows upward only.
                float currentY = getBottom();
                setSize(45, height);
                setY(currentY + getHeight() / 2);
                // keep resting at bottom
                float offset = wheelView.getHeight() / 2;
                wheelView.setY(offset - getHeight() / 2);
                if (ActorStage.debugDraw) {
                    setDebug(true);
                }
            }
        });
        wheelView = new SpriteActor(wheel);
        addActor(wheelView);
        wheelView.setY(wheelView.getHeight() / 2 - getHeight() / 2);
    }

    @Override
    public void update(float time) {
        super.update(time);
        if (cooldownTimer > 0) {
            cooldownTimer -= time;
            if (cooldownTimer < 0) {
                destroy();
            }
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void stopSpinning() {
        // Returns at once if the dial has already stopped, so a second call does not restart the
        // timer.
        if (!spinning) {
            return;
        }

        int[] frames = new int[]{2, 1, 0};
        wheel.playFrames(frames, false);
        // refresh sets this back to 0, so a dial that is refreshed again is not removed.
        cooldownTimer = 0.25f;
        spinning = false;
    }

    @Override
    public void refresh() {
        super.refresh();
        wheel.play(false);
        cooldownTimer = 0;
        spinning = true;
    }

    @Override
    public void onContact(GameActor otherActor) {
        super.onContact(otherActor);
        // strike monster if close
        if (otherActor instanceof CharacterActor) {
            CharacterActor ca = (CharacterActor) otherActor;
            if (ca.canReceiveHit()) {
                // Pushes right when the character's x is greater, and left otherwise, including
                // when the two x values are equal. The upward push is always 500.
                float velX = otherActor.getX() - getX() > 0 ? 400 : -400;
                ca.attack(this, 1f, velX, 500);
                // getWorld must be a LevelScreen here. The new actor appears halfway between the
                // two centers.
                LevelScreen screen = (LevelScreen) getWorld();
                float pufferX = getX() + (otherActor.getX() - getX()) / 2;
                float pufferY = getY() + (otherActor.getY() - getY()) / 2;
				screen.spawnActorAt(pufferX, pufferY);
            }
        }

    }
}
