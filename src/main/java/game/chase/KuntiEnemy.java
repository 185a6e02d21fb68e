/*
 * Gives the chasing enemy its look and sound: a Spine animation child plus an enter listener for
 * each state that picks the animation and the opacity. Chase is fully opaque and plays a sound on
 * entry. Sleep hides the animation behind a static image, which onStateChanged removes after any
 * later state change. Saving a rest point puts it to sleep, so path and dance endings in the base
 * class lead here.
 */
package game.chase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game2.GameAtlases;
import app.game3.SoundManager;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class KuntiEnemy extends ChaserEnemy {
    private SpineMeshActor animation;
    private Image sleepImage;

    public KuntiEnemy() {
        animation = new SpineMeshActor(Gdx.files.internal("ra/anim/kunti.atlas"), Gdx.files.internal("ra/anim/kunti.skel"));
        addActor(animation);
        animation.setY(10f);
        // Starts at 0.6 alpha, the same as patrol.
        getColor().a = 0.6f;
        // Rotation is off because update shows facing by flipping scale X.
        autoRotate = false;
        patrolState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                getColor().a = 0.6f;
                animation.setAnimation("patrol", true, 1f);
            }
        });
        chaseState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                getColor().a = 1f;
                animation.setAnimation("chase", true, 1f);
                app.game3.SoundManager.getInstance().playSound("dikejar_kunti");
            }
        });
        attackState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                getColor().a = 0.6f;
                animation.setAnimation("attack", false, 1f);
            }
        });
        sleepState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                getColor().a = 0.6f;
                animation.setVisible(false);
                // Removes any earlier image before a new one is created and centred on the actor,
                // so only one is attached.
                if (sleepImage != null) {
                    sleepImage.remove();
                }
                sleepImage = ImageFactory.atlasImage(GameAtlases.mainAtlas, "e1_sleep");
                addActor(sleepImage);
                sleepImage.setX(-sleepImage.getWidth() / 2);
                sleepImage.setY(-sleepImage.getHeight() / 2);
            }
        });
        eatState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                // Plays eat1 once, then loops eat2; dizzy below works the same way with hit_wall,
                // then dizzy.
                animation.setAnimationWithListener("eat1", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        animation.setAnimation("eat2", true, 1f);
                    }
                });
            }
        });
        blindState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                // Blind keeps whatever opacity the previous state set.
                animation.setAnimation("blind", true, 1);
            }
        });
        dizzyState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimationWithListener("hit_wall", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        animation.setAnimation("dizzy", true, 1f);
                    }
                });
            }
        });
        danceState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("dance", true, 1f);
            }
        });
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Zero horizontal velocity keeps the last facing.
        if (getVelocityX() > 0)
            setScaleX(1f);
        else if (getVelocityX() < 0)
            setScaleX(-1f);
    }

    @Override
    protected void onStateChanged() {
        // Runs after the new state's listener has started its animation. The field still holds the
        // removed image, so the removal and re-show repeat on later changes.
        if (currentState != sleepState) {
            if (sleepImage != null) {
                sleepImage.remove();
                animation.setVisible(true);
            }
        }
        super.onStateChanged();
    }

    @Override
    public void dispose() {
        animation.dispose();
        super.dispose();
    }

    @Override
    protected void onRandomEvent() {
        // No sound while asleep or eating.
        if (currentState == sleepState) {return;}
        if (currentState == eatState) return;
        SoundManager.getInstance().playSound("kunti");
    }

    /**
     * Every rest-point save sends this enemy to sleep, forced because sleep is in no transition
     * list.
     */
    @Override
    public void saveRestPoint() {
        super.saveRestPoint();
        changeState(sleepState, true);
    }
}
