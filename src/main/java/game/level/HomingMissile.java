/*
 * A Bee that chases a CharacterActor. Each update adds a steering vector toward targetPos and caps
 * the speed at 500. Once it is within 30 units of that point, it picks a new one on the far side
 * of the target, so it keeps swooping past. The second stop() or the target's death calls explode,
 * which drops the target, fixes its velocity and turns physics off. Without a target, it is
 * destroyed once it is no longer active.
 */
package game.level;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import game.enemy.CharacterActor;

// A bee that steers around its target until it has been stopped twice
public class HomingMissile extends Bee {
    private CharacterActor target;
    private Vector2 targetPos=new Vector2();
    /**
     * Number of stop() calls it survives; the second call explodes it.
     */
    private int hitsLeft=2;
    private Vector2 steer=new Vector2();
    private float maxSpeed=500;
    public HomingMissile(CharacterActor target){
        this.target=target;
        setPhysicsEnabled(true);
    }

    private void retarget(){
        targetPos.y=target.getY()+MathUtils.random(-30,30);
        if (getX()<target.getX()) {
            // Coming from the left, it aims 100–150 to the right of the target and draws in front
            // of it; coming from the right, it aims to the left and draws behind.
            targetPos.x = target.getX() + MathUtils.random(100, 150);
            setZIndex(target.getZIndex() + 1);
        } else {
            targetPos.x = target.getX() - MathUtils.random(100, 150);
            setZIndex(target.getZIndex() - 1);
        }
    }

    private void explode(){
        setMaxSpeed(0);
        if(getVelocityX()>0) setVelocityX(maxSpeed);
        else setVelocityX(-maxSpeed);

        setPhysicsEnabled(false);
        target=null;
    }

    private boolean isNearTarget(){
        float dx=getX()-targetPos.x;
        float dy=getY()-targetPos.y;
        float dis=dx*dx+dy*dy;
        // A squared distance under 900 means the missile is within 30 units of the point.
        if (dis<900) return true;
        return false;
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (target!=null) {
            steer.x = targetPos.x - getX();
            steer.y = targetPos.y - getY();

            // Steering acts as an acceleration of 5000 per second; at delta 0.016 it adds 80 to
            // the velocity toward targetPos.
            steer.setLength(delta * 5000);

            setVelocity(getVelocity().add(steer));
            // Compares squared lengths to avoid a square root, then rescales the velocity to
            // exactly 500 in its current direction.
            if (getVelocity().len2()>maxSpeed*maxSpeed){
                steer.set(getVelocity());
                steer.setLength(maxSpeed);
                setVelocity(steer);
            }

            if (isNearTarget()){
                //choose new target position
                retarget();
            }

            if (target.isDead()){
                explode();
                destroy();
            }
        } else {
            // Without a target, remove it once it is no longer alive
            if (!isActive()){
                destroy();
            }
        }

        // The sprite is flipped (scaleX -1) while it moves right.
        if (getVelocity().x>0) {
            sprite.setScaleX(-1);
        } else sprite.setScaleX(1);
    }

    @Override
    public void stop() {
        super.stop();
        // After the first stop it keeps chasing; the second one explodes it.
        hitsLeft--;
        if (hitsLeft<=0) explode();
    }

    @Override
    public void refresh(){
        super.refresh();
        // Requires a non-null target, so refresh() must not run after explode().
        targetPos.y=target.getY()+MathUtils.random(-30,30);
        targetPos.x=target.getX()+MathUtils.random(-150,150);
    }

}
