/*
 * Models a bat enemy that rests at a home position until told to attack, then waits a short delay
 * and flies through a list of waypoints, steering toward a jittered target each frame. An int
 * state (idle, delay, fly, escaping) decides what update does. startAttackAfter, escape,
 * onCollision and reset are the calls that change that state. While flying it moves to the next
 * waypoint once within 90 units of its target (if active), fires ATTACK_EVENT on a short timer
 * unless owned by a Hero, and plays a sound now and then while on screen.
 */
package game.enemy;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.Animation;
import app.screen.ImageFactory;
import app.screen.SpriteActor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class BatEnemy extends GameActor {

    public static final int ATTACK_EVENT=IdGenerator.nextId();
    public static final int DEATH_EVENT =IdGenerator.nextId();

    private static final int
        IDLE_STATE    =1,
        FLY_STATE     =2,
        ESCAPING_STATE=3,
        DELAY_STATE   =4;

    private int state;

    private SpriteActor flyAnim;
    private SpriteActor eyesAnim;
    private Image idleImage;

    private Vector2 targetPos=new Vector2();
    private Vector2 homePos  =new Vector2();

    private float chaseRange;

    /**
     * Flat array of x,y pairs; waypointIndex counts pairs, so pair i sits at i*2 and i*2+1.
     */
    private float[] waypoints;
    private int     waypointIndex=0;

    /**
     * Counts down to the next chance to play the bat sound.
     */
    private float wanderTimer;

    private boolean loopPath;

    private int   hitCount;
    private float attackTimer;
    private       int   maxHits;
    /**
     * Period in seconds between ATTACK_EVENT firings while flying.
     */
    private final float retargetInterval=0.05f;

    private float delayTimer;

    private GameActor owner;

    private boolean playerNear;
    private boolean active;

    private int spawnIndex;

    private ActorStage spawner;

    public BatEnemy(int spawnIndex,ActorStage spawner){
        chaseRange=500;
        this.spawnIndex=spawnIndex;
        this.spawner=spawner;
        wanderTimer=MathUtils.random(0f,1f);

        setAngularVelocity(0);
        setBoardCollisions(false);
        setActorCollisions(false);

        Array<TextureRegion> rs=new Array<TextureRegion>();
        idleImage=ImageFactory.atlasImage(Atlases.levelAtlas,"bat_idle");

        rs.add(Atlases.levelAtlas.findRegion("bat_eye1"));
        rs.add(Atlases.levelAtlas.findRegion("bat_eye2"));

        Animation eyes=new Animation(rs);
        eyes.setFrameDuration(6);
        // Six frames of the first eye image then two of the second, looped, so the eyes briefly
        // switch every cycle.
        eyes.playFrames(new int[]{0,0,0,0,0,0,1,1},true);
        // A random start time keeps several bats from blinking in step.
        eyes.setStateTime(MathUtils.random(0f,1f));

        eyesAnim=new SpriteActor(eyes);

        Animation fly=new Animation(ImageFactory.atlasImage(Atlases.levelAtlas,"bat"),36,36);
        fly.setFrameDuration(12);
        fly.play(true);

        flyAnim=new SpriteActor(fly);

        addActor(flyAnim);

        flyAnim.setVisible(false);

        addActor(idleImage);
        // Offsets by half the size so the idle image is centred on the actor origin.
        idleImage.setX(-idleImage.getWidth()/2);
        idleImage.setY(-idleImage.getHeight()/2);
        addActor(eyesAnim);
        eyesAnim.setY(-10);

        idleImage.setVisible(false);
        eyesAnim.setVisible(false);

        active=true;
        maxHits=2;
        // Called before reset because reset returns early when there is no spawner, and the bat
        // must still start with the idle look.
        switchToIdle();
        reset();
    }


    private void detectPlayer(){
        // Compares squared distances to skip a square root; 90*90 = 8100.
        if(targetPos.dst2(getX(),getY())<90*90){
            playerNear=true;
            if(active) moveToNextWaypoint();
        }
    }

    private void moveToNextWaypoint(){

        // An index equal to the pair count means every pair has been targeted. With 3 pairs
        // (length 6), after pairs 0, 1 and 2 the index is 3, so the bat escapes or wraps to 0.
        // setWaypoints must have run first, since the array is read here.
        if(waypointIndex==waypoints.length/2){
            if(!loopPath){
                escape();
                return;
            }else{
                waypointIndex=0;
            }
        }

        // Adds up to 32 units of jitter per axis; setTarget also re-rolls chaseRange and clears
        // playerNear.
        setTarget(waypoints[waypointIndex*2]+MathUtils.random(-32,32),waypoints[waypointIndex*2+1]+MathUtils.random(-32,32));
        // Left pointing past the pair just targeted, which setWaypoint relies on to find the
        // current target.
        waypointIndex++;
    }

    private void switchToFlying(){
        state=FLY_STATE;
        idleImage.setVisible(false);
        eyesAnim.setVisible(false);
        flyAnim.setVisible(true);
    }

    private void switchToIdle(){
        state=IDLE_STATE;
        idleImage.setVisible(true);
        eyesAnim.setVisible(true);
        flyAnim.setVisible(false);
    }

    @Override
    public void update(float delta){
        super.update(delta);

        switch(state){
            case IDLE_STATE:
                return;
            case DELAY_STATE:
                // When the delay runs out the path restarts from its first pair.
                if((delayTimer-=delta)<0){
                    waypointIndex=0;
                    switchToFlying();
                    moveToNextWaypoint();
                }
                break;
            case FLY_STATE:

                // Pushes velocity toward the target by 5000*delta per frame, about 83 units at
                // delta 1/60, then caps speed at chaseRange.
                steering.x=targetPos.x-getX();
                steering.y=targetPos.y-getY();
                steering.setLength(5000*delta);
                setVelocity(getVelocity().add(steering));

                if(getVelocity().len2() > chaseRange*chaseRange){
                    steering.set(getVelocity());
                    steering.setLength(chaseRange);
                    setVelocity(steering);
                }

                detectPlayer();

                // Mirrors the flying sprite while moving right.
                if(getVelocity().x>0){
                    flyAnim.setScaleX(-1);
                }else{
                    flyAnim.setScaleX(1);
                }

                // Because of short-circuiting, the timer does not count down at all while a Hero
                // owns the bat.
                if(!(owner instanceof Hero) && (attackTimer-=delta)<0){
                    attackTimer=retargetInterval;
                    fireEvent(ATTACK_EVENT);
                }

                if((wanderTimer-=delta)<0){
                    wanderTimer=MathUtils.random(1f,3f);
                    //play the bat sound at random intervals while on screen
                    if(isOnScreen()){
                        float v=MathUtils.random(0.3f,1);
                        SoundManager.getInstance().playWithVolume("bat",v);
                    }
                }
                break;
        }
    }

    public void startAttack(){
        // Starts after a random delay of 0 to 0.3 seconds.
        startAttackAfter(MathUtils.random(0,0.3f));
    }

    public void startAttackAfter(float delaySeconds){
        // Only an idle bat can start; calls while delayed, flying or escaping are ignored. The
        // random attackTimer staggers when bats first fire.
        if(state!=IDLE_STATE) return;
        delayTimer=delaySeconds;
        state=DELAY_STATE;
        attackTimer=MathUtils.random()*retargetInterval;
    }

    /**
     * Scratch vector reused by update every frame.
     */
    private Vector2 steering=new Vector2();

    public void setWaypoint(int index,float x,float y){
        waypoints[index*2]=x;
        waypoints[index*2+1]=y;
        // If the changed pair is the current target, the target moves at once. This goes around
        // setTarget, so chaseRange and playerNear are kept.
        if(waypointIndex-1==index){
            targetPos.set(x+MathUtils.random(-32,32),y+MathUtils.random(-32,32));
        }
    }

    public int getSpawnIndex(){
        return spawnIndex;
    }

    public GameActor getOwner(){
        return owner;
    }

    public boolean isEscaping(){
        return state==ESCAPING_STATE;
    }

    public boolean isIdle(){
        return state==IDLE_STATE;
    }

    public boolean isPlayerNear(){
        return playerNear;
    }

    public void setActive(boolean a){
        active=a;
    }

    public void escape(){
        // update has no case for this state, so the bat stops steering and keeps its last
        // velocity.
        state=ESCAPING_STATE;
        setBoardCollisions(false);
        setActorCollisions(false);
    }

    @Override
    public void onAdded(){
        super.onAdded();
        // Only the first add with a zero home records it; a home at exactly (0,0) is recorded
        // again on each add.
        if(homePos.isZero()){
            homePos.set(getX(),getY());
        }
    }

    public void activate(){
        setBoardCollisions(true);
    }

    @Override
    protected void onRemoved(){
        super.onRemoved();
        // An escaping bat is stopped and hidden on removal. It is destroyed only when it has no
        // spawner, so spawned bats stay for reset.
        if(state==ESCAPING_STATE){
            setVelocity(0,0);
            setVisible(false);
            if(spawner==null){
                destroy();
            }
        }
    }

    public void setOwner(GameActor owner){
        this.owner=owner;
    }

    public void setWaypoints(float[] path,boolean loopPath){
        this.loopPath=loopPath;
        // Copies the path, so later changes to the caller's array do not reach the bat.
        waypoints=new float[path.length];
        for(int i=0;i<path.length;i++)
            waypoints[i]=path[i];
    }

    public void setTarget(float x,float y){
        targetPos.set(x,y);
        chaseRange=MathUtils.random(400f,550f);
        playerNear=false;
    }


    @Override
    public void onSpawn(){
        super.onSpawn();
        setVelocityY(-200);
    }

    public void onCollision(GameActor target){
        // Hero hits are ignored; after maxHits (2) other hits the bat escapes.
        if(target instanceof Hero) return;
        hitCount++;
        if(hitCount>=maxHits){
            escape();
        }
    }

    public void onAlert(Array proximityActors){
        playerNear=true;
    }

    @Override
    public void onWallHit(Array collisions){
        super.onWallHit(collisions);
        // Bounces off walls at 400 in the direction opposite its last horizontal velocity.
        if(getLastVelocity().x<0){
            setVelocityX(400);
        }else{
            setVelocityX(-400);
        }
    }

    public void reset(){
        /**
         *just return if the bat belongs to another object
         */
        if(getOwner()!=null) return;

        // Without a spawner there is no stage or home to return to, so nothing is reset.
        if(spawner==null) return;
        wanderTimer=MathUtils.random(0f,1f);
        ActorStage stage=getWorld();
         /*
            if the bat is on another stage, move it to the bat spawner
          */
        if(stage!=null && stage!=spawner){
            stage.removeActor(this,false);
            spawner.addActor(this);
        }

        setAngularVelocity(0);
        setBoardCollisions(false);
        setActorCollisions(false);

        state=IDLE_STATE;

        switchToIdle();

        setPosition(homePos.x,homePos.y);
        setVisible(true);
        setVelocity(0,0);

        // Owner is already null here because of the early return above.
        setOwner(null);

        hitCount=0;
        maxHits =2;

        active=true;
    }

}
