/*
 * A flying enemy head driven by the state field: it starts with physics off, and its first contact
 * reverses it at speed 100, switches physics on and sets state 1. launch sends it off at ±700 with
 * a 2 s stun countdown, after which it enters state 3 and is destroyed 20 s later; setDefeated
 * jumps straight to state 3. In every state, update pushes against its horizontal motion, drags an
 * optional fire effect along and destroys it after 30 s in total, and removal also destroys the
 * fire effect.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class EnemyHead extends GameActor {
    private float stunTimer;
    private float fleeTimer;
    /**
     * Seconds until removal, counted down in every update regardless of state.
     */
    private float lifeTime=30;
    private int state; // 0 = waiting, 1 = touched, 2 = launched, 3 = leaving
    private FadingEffect fireEffect;

    public EnemyHead(){
        setTransform(true);
        Actor enemyHead=ImageFactory.atlasImage(Atlases.levelAtlas, "enemy4/head2");
        addActor(enemyHead);
        enemyHead.setX(-enemyHead.getWidth()/2);
        enemyHead.setY(-enemyHead.getHeight()/2);

        setRestitution(0.6f);
        angularVelocity=0;
        state=0;
        setPhysicsEnabled(false);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // Push against the horizontal motion
        if (getVelocityX()<0){
            applyForceX(300);
        } else {
            // A zero velocityX takes this branch, so a head at rest is pushed with -300.
            applyForceX(-300);
        }

        if (state==2){
            stunTimer-=delta;
            if (stunTimer<0) {
                state=3;
            }
        }

        if (state==3) {
            fleeTimer -= delta;
            // fleeTimer is only set by launch, so a head sent to state 3 by setDefeated without
            // being launched has fleeTimer 0 and is destroyed on the next update.
            if (fleeTimer < 0) destroy();
        }

        if (fireEffect!=null){
            fireEffect.setX(getX());
            fireEffect.setY(getY());
            // Keeps the fire drawn one layer above the head.
            fireEffect.setZIndex(getZIndex()+1);
        }

        // Remove once its lifetime has run out
        lifeTime-=delta;
        if (lifeTime<0) destroy();
    }

    public void attachFire(){
        ParticleEffectActor fire= ParticleCache.getInstance().createEffectActor("particle/fire5");
        fireEffect=new FadingEffect(fire);
        getWorld().addActor(fireEffect);
    }

    public int getState() {
        return state;
    }

    public boolean hasFire() {
        return fireEffect!=null;
    }

    public void setDefeated(){
        state=3;
    }

    public void launch(float accelerationX){
        // Only the sign of the argument decides the direction
        state=2;
        setMaxSpeed(500);

        if (accelerationX<0) setVelocityX(-700);
        else setVelocityX(700);

        stunTimer=2;
        fleeTimer=20;
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);

        if (state==0){
            // First contact: turn back slowly and enable physics
            if (getVelocityX()<0){
                setVelocityX(100);
            } else {
                setVelocityX(-100);
            }
            state=1;
            setPhysicsEnabled(true);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (fireEffect!=null) fireEffect.destroy();
    }


}
